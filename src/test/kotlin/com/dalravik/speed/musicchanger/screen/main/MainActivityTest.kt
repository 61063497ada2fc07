/*
 * Covers MainActivity's player screen: its defaults, loading a song from the gallery dialog,
 * searching in that dialog, play and pause, skipping, seeking and the speed bar. Songs come from
 * the test music library and from files whose durations the shadowed MediaPlayer reports, so
 * nothing is really decoded. The activity's private SimpleExoPlayer is read by reflection, and so
 * is the MediaPlayer inside it, to check whether sound is playing and at what position. Several
 * checks run the main looper, since list loading and time updates go through it.
 */
package com.dalravik.speed.musicchanger.screen.main

import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import com.dalravik.speed.musicchanger.MediaStoreProvider
import com.dalravik.speed.musicchanger.R
import com.dalravik.speed.musicchanger.addSong
import com.dalravik.speed.musicchanger.audioFile
import com.dalravik.speed.musicchanger.idleUntil
import com.dalravik.speed.musicchanger.pickSong
import com.dalravik.speed.musicchanger.widgets.dialog.GalleryDialog
import com.google.android.exoplayer2.SimpleExoPlayer
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Rebuilt for each test, after the music library has been registered.
     */
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        // Half an hour off UTC: the times shown are lengths, not times of day.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"))
        MediaStoreProvider.register()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun tearDown() = TimeZone.setDefault(null)

    /**
     * A private field read by reflection. It stays null until a song is loaded, which the
     * gallery-closing test relies on.
     */
    private fun player() = MainActivity::class.java.getDeclaredField("player")
        .apply { isAccessible = true }.get(activity) as SimpleExoPlayer?

    private fun mediaPlayer() = SimpleExoPlayer::class.java.getDeclaredField("mediaPlayer")
        .apply { isAccessible = true }.get(player()) as MediaPlayer

    /**
     * The resource id the image view's drawable was created from, which tells the play icon apart
     * from the pause icon.
     */
    private fun iconOf(view: android.widget.ImageView) = shadowOf(view.drawable).createdFromResId

    /**
     * Opens the GalleryDialog through the add-music button. Rows arrive from a background load, so
     * it waits until there is at least one.
     */
    private fun openGallery(): GalleryDialog {
        activity.img_add_music.performClick()
        val dialog = ShadowDialog.getLatestDialog() as GalleryDialog
        idleUntil { list(dialog).adapter!!.itemCount > 0 }
        return dialog
    }

    private fun list(dialog: GalleryDialog) = dialog.findViewById<RecyclerView>(R.id.rc_list_audio)

    /**
     * The file names of the rows the adapter holds at that moment, in its order; after a search,
     * only the matching rows.
     */
    private fun rowTexts(dialog: GalleryDialog) = (list(dialog).adapter as GalleryAdapter).array.map { it.nameFile }

    /**
     * Picks one song of the given length, 20 seconds by default, from a file no decoder reads,
     * since the shadowed player supplies the duration.
     */
    private fun pickSong(durationMs: Int = 20000) = pickSong(activity, audioFile("Music/song.mp3", durationMs), durationMs)

    /**
     * Runs the whole touch sequence, so that the work the activity does only when the finger
     * lifts, such as applying the speed or seeking, actually happens.
     */
    private fun drag(bar: SeekBar, progress: Int) {
        val listener = shadowOf(bar).onSeekBarChangeListener
        listener.onStartTrackingTouch(bar)
        bar.progress = progress
        listener.onProgressChanged(bar, progress, true)
        listener.onStopTrackingTouch(bar)
    }

    @Test
    fun mainScreenStartsWithDefaults() {
        // The speed bar runs from 0 to 80 and starts at 40, its middle, which shows as 0%, normal
        // speed.
        assertEquals(80, activity.sb_choose_speed.max)
        assertEquals(40, activity.sb_choose_speed.progress)
        assertEquals("0%", activity.txt_percent.text.toString())
        assertTrue(activity.edt_output_name.text.toString().matches(Regex("NONAME_SPEED_\\d{8}")))
        assertEquals("ReSpeedChanger/", activity.txt_path_value.text.toString())
        // The play controls, the time bar and the labels stay hidden until a song is loaded; only
        // the add-music button shows.
        for (control in listOf(activity.img_play, activity.img_fast, activity.img_previous, activity.sb_time_play,
                activity.txt_name_song, activity.txt_time_current_play, activity.txt_total_time_audio)) {
            assertEquals(View.GONE, control.visibility)
        }
        assertEquals(View.VISIBLE, activity.img_add_music.visibility)
    }

    @Test
    fun gallerySongIsLoadedPausedAtStart() {
        val beta = audioFile("Music/beta.mp3", 4000)
        val alpha = audioFile("Music/alpha.mp3", 185000)
        addSong("Beta", "Bob", 4000, beta, 7)
        addSong("Alpha", "Ann", 185000, alpha, 8)
        // Two of these rows must not be listed: gamma lies in the app's own output folder, and
        // Alarm is flagged as not music.
        addSong("Gamma", "Gil", 3000, audioFile("ReSpeedChanger/gamma.mp3", 3000), 9)
        addSong("Alarm", "Al", 3000, audioFile("Music/alarm.mp3", 3000), 10, isMusic = 0)
        // Album art exists only for album 8 (Alpha). Album 7 has no file, so its bitmap comes back
        // null.
        File("src/main/res/drawable/ic_launcher.png").copyTo(MediaStoreProvider.albumArt(8))

        activity.img_gallery.performClick()
        val dialog = ShadowDialog.getLatestDialog() as GalleryDialog
        assertEquals(activity.getString(R.string.gallery), dialog.findViewById<android.widget.TextView>(R.id.txt_title).text.toString())
        idleUntil { list(dialog).adapter!!.itemCount > 0 }
        // Alpha is listed before Beta, even though Beta was added first.
        assertEquals(listOf("alpha.mp3", "beta.mp3"), rowTexts(dialog))
        val models = (list(dialog).adapter as GalleryAdapter).array
        assertNotNull(models[0].bitmap)
        assertNull(models[1].bitmap)
        val row = list(dialog).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Alpha - Ann", row.findViewById<android.widget.TextView>(R.id.txt_name).text.toString())
        // 185000 ms is 185 seconds, shown as 03:05.
        assertEquals("03:05", row.findViewById<android.widget.TextView>(R.id.txt_duration).text.toString())
        assertEquals(alpha.absolutePath, row.findViewById<android.widget.TextView>(R.id.txt_path).text.toString())

        // A tap closes the dialog and loads the song; running the looper lets the load complete.
        row.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        assertEquals("alpha.mp3", activity.txt_name_song.text.toString())
        assertEquals(View.VISIBLE, activity.img_play.visibility)
        assertEquals(View.GONE, activity.img_add_music.visibility)
        assertEquals(R.drawable.ic_play_speed, iconOf(activity.img_play))
        // A loaded song waits paused at its start: the total time shows, the player is not
        // playing, and its position is 0.
        idleUntil { activity.txt_total_time_audio.text.toString() == "03:05" }
        assertFalse(mediaPlayer().isPlaying)
        assertEquals(0, mediaPlayer().currentPosition)
    }

    @Test
    fun closingGalleryWithoutTapChangesNothing() {
        addSong("Song", "Singer", 4000, audioFile("Music/song.mp3", 4000), 1)
        val dialog = openGallery()
        // Closing with back and no tap creates no player and leaves the screen with only the
        // add-music button.
        dialog.onBackPressed()
        assertFalse(dialog.isShowing)
        assertNull(player())
        assertEquals(View.VISIBLE, activity.img_add_music.visibility)
        assertEquals(View.GONE, activity.img_play.visibility)
    }

    @Test
    fun searchFiltersByFileNameIgnoringCaseAndBackRestores() {
        addSong("One", "A", 4000, audioFile("Music/Rock_Song.mp3", 4000), 1)
        addSong("Two", "B", 4000, audioFile("Music/jazz.mp3", 4000), 2)
        val dialog = openGallery()
        val search = dialog.findViewById<android.widget.EditText>(R.id.edt_search)
        assertEquals(View.GONE, search.visibility)

        dialog.findViewById<View>(R.id.img_search).performClick()
        assertEquals(View.VISIBLE, search.visibility)
        // Matching ignores case and looks at the file name, not the title, so "rOCK" finds
        // Rock_Song.mp3.
        search.setText("rOCK")
        assertEquals(listOf("Rock_Song.mp3"), rowTexts(dialog))
        search.setText("nothing")
        assertEquals(emptyList<String>(), rowTexts(dialog))

        // The first back only closes the search and restores the whole list, compared sorted
        // because no order is fixed here; the second back closes the dialog.
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
        assertEquals(View.GONE, search.visibility)
        assertEquals(listOf("jazz.mp3", "Rock_Song.mp3").sorted(), rowTexts(dialog).sorted())
        dialog.onBackPressed()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun playFlipsIconAndPlaybackAndTimeFollows() {
        pickSong()
        activity.img_play.performClick()
        assertEquals(R.drawable.ic_pause, iconOf(activity.img_play))
        assertTrue(mediaPlayer().isPlaying)

        // Moves the looper's clock on by 1.6 seconds. The time text, updated through the main
        // looper, shows whole seconds, so it reads 00:01 and the bar is at least at 1000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        assertEquals("00:01", activity.txt_time_current_play.text.toString())
        assertTrue(activity.sb_time_play.progress >= 1000)

        activity.img_play.performClick()
        assertEquals(R.drawable.ic_play_speed, iconOf(activity.img_play))
        assertFalse(mediaPlayer().isPlaying)
        val paused = activity.txt_time_current_play.text.toString()
        // After the pause, three more seconds of looper time leave the time text unchanged, so the
        // updates stop together with playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        assertEquals(paused, activity.txt_time_current_play.text.toString())
    }

    @Test
    fun skipMovesFiveSecondsTimesSpeedClampedAtBothEnds() {
        pickSong(20000)
        // Progress 60 is speed 2.5, so each skip moves 5000 ms times 2.5, which is 12500 ms.
        drag(activity.sb_choose_speed, 60) // speed 2.5
        activity.img_fast.performClick()
        assertEquals(12500L, player()!!.currentPosition)
        assertEquals("00:12", activity.txt_time_current_play.text.toString())
        assertEquals(12500, activity.sb_time_play.progress)

        // Each skip back is the same 12500 ms, so both backward skips land exactly on 0 and the
        // bar follows.
        activity.img_previous.performClick()
        assertEquals(0L, player()!!.currentPosition)
        activity.img_fast.performClick()
        activity.img_previous.performClick()
        assertEquals(0L, player()!!.currentPosition)
        assertEquals(0, activity.sb_time_play.progress)

        // Playing from 0, the first skip reaches 12500 and playback goes on. The second would
        // reach 25000 but is held at the 20000 ms end, where playback stops and the play icon
        // returns.
        activity.img_play.performClick()
        activity.img_fast.performClick()
        assertTrue(mediaPlayer().isPlaying)
        activity.img_fast.performClick()
        assertEquals(20000L, player()!!.currentPosition)
        assertFalse(mediaPlayer().isPlaying)
        assertEquals(R.drawable.ic_play_speed, iconOf(activity.img_play))
    }

    @Test
    fun draggingTimeBarSeeks() {
        pickSong(20000)
        // Releasing the time bar at 7000 seeks the player there, and the time reads 00:07.
        drag(activity.sb_time_play, 7000)
        assertEquals(7000L, player()!!.currentPosition)
        assertEquals("00:07", activity.txt_time_current_play.text.toString())
    }

    @Test
    fun speedBarShowsPercentAndPlayerTakesSpeedOnRelease() {
        pickSong()
        val bar = activity.sb_choose_speed
        val listener = shadowOf(bar).onSeekBarChangeListener
        // While the finger is down, only the text changes: progress 60 shows 150%, but the speed
        // stays 1 until release.
        listener.onProgressChanged(bar, 60, true)
        assertEquals("150%", activity.txt_percent.text.toString())
        assertEquals(1f, player()!!.playbackParameters.speed)
        listener.onStopTrackingTouch(bar)
        // The speed changes while the pitch stays at 1.
        assertEquals(2.5f, player()!!.playbackParameters.speed)
        assertEquals(1f, player()!!.playbackParameters.pitch)

        // The asserted texts fit 7.5 percent per step away from 40: progress 0 gives -300% and 40
        // gives 0%, with speeds 0.25 and 1.
        drag(bar, 0)
        assertEquals("-300%", activity.txt_percent.text.toString())
        assertEquals(0.25f, player()!!.playbackParameters.speed)
        drag(bar, 40)
        assertEquals("0%", activity.txt_percent.text.toString())
        assertEquals(1f, player()!!.playbackParameters.speed)
        // A change that did not come from the user leaves the percent text alone.
        listener.onProgressChanged(bar, 70, false)
        assertEquals("0%", activity.txt_percent.text.toString())
    }
}
