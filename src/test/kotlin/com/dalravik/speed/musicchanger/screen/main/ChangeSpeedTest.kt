/*
 * Drives MainActivity's speed change from start to finish. A song is picked from the test music
 * library, the speed bar and output name are set, and the change button starts a real ffmpeg run
 * whose WAV copy lands in ReSpeedChanger on external storage. The checks cover the progress and
 * success dialogs, the toast for each refusal and for failure, the copy's length at a fast and a
 * slow speed, and the success dialog's play, share and ringtone buttons. Setup order matters: the
 * FFmpeg state is reset and the provider registered before the activity is built, and the binary
 * is copied only once the activity's files directory exists.
 */
package com.dalravik.speed.musicchanger.screen.main

import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import androidx.core.content.FileProvider
import com.dalravik.speed.musicchanger.MediaStoreProvider
import com.dalravik.speed.musicchanger.R
import com.dalravik.speed.musicchanger.allowWriteSettings
import com.dalravik.speed.musicchanger.audioFile
import com.dalravik.speed.musicchanger.idleUntil
import com.dalravik.speed.musicchanger.pickSong
import com.dalravik.speed.musicchanger.widgets.dialog.MyProcessDialog
import com.dalravik.speed.musicchanger.widgets.dialog.PermissionDialog
import com.dalravik.speed.musicchanger.widgets.dialog.SuccessfulDialog
import com.github.hiteshsondhi88.libffmpeg.FFmpeg
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File

/** FFmpegAndroid runs Debian's ffmpeg, put where the library executes its binary. */
@RunWith(RobolectricTestRunner::class)
class ChangeSpeedTest {
    private lateinit var activity: MainActivity
    private lateinit var provider: MediaStoreProvider
    /**
     * The folder where the app writes its copies; results are read from it, and clashing files are
     * planted in it.
     */
    private val folder = File(Environment.getExternalStorageDirectory(), "ReSpeedChanger")

    @Before
    fun setUp() {
        // An ABI the library does not know: loadBinary throws FFmpegNotSupportedException, which the app ignores.
        ReflectionHelpers.setStaticField(Build::class.java, "CPU_ABI", "mips")
        // Empties FFmpeg's static instance, so an object created in an earlier test is not handed
        // to this one.
        ReflectionHelpers.setStaticField(FFmpeg::class.java, "instance", null)
        provider = MediaStoreProvider.register()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // This comes after the activity is built because the binary goes into that activity's
        // files directory, overwriting any earlier copy. It is then marked executable, since
        // copyTo does not keep file permissions.
        val binary = File(activity.filesDir, "ffmpeg")
        File("/usr/bin/ffmpeg").copyTo(binary, true)
        binary.setExecutable(true)
    }

    /**
     * Acts like a user drag by calling the listener with fromUser true but never
     * onStopTrackingTouch, so the chosen speed reaches the conversion while the player's own speed
     * is left alone. Progress 60 gives speed 2.5 and progress 0 gives 0.25, as the length checks
     * show.
     */
    private fun change(speedProgress: Int, name: String) {
        val bar = activity.sb_choose_speed
        shadowOf(bar).onSeekBarChangeListener.onProgressChanged(bar, speedProgress, true)
        activity.edt_output_name.setText(name)
        activity.btn_change.performClick()
    }

    /**
     * Takes a WAV copy's playing time as its size divided by 88200 bytes per second; a 1.6-second
     * copy is therefore about 141120 bytes. The small header stays inside the tolerance of the
     * assertions.
     */
    private fun seconds(wav: File) = wav.length() / 88200.0

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun changeWritesFasterCopyWithProgressAndSuccessDialog() {
        pickSong(activity, audioFile("Music/tone.wav", 4000, tone = true), 4000)
        // Playback is running when the change starts, so the play-icon check below shows that
        // starting the change paused it.
        activity.img_play.performClick()
        change(60, "fast copy")

        assertEquals(R.drawable.ic_play_speed, shadowOf(activity.img_play.drawable).createdFromResId)
        // The progress dialog is already up when the click returns, before ffmpeg has finished.
        val progress = ShadowDialog.getLatestDialog() as MyProcessDialog
        assertTrue(progress.isShowing)
        // Waits while ffmpeg runs in the background, until the success dialog has replaced the
        // progress dialog.
        idleUntil { ShadowDialog.getLatestDialog() is SuccessfulDialog }
        assertFalse(progress.isShowing)
        assertEquals(activity.getString(R.string.successfully), toast())
        val copy = File(folder, "fast copy.wav")
        // The success dialog carries the copy's path: the typed name plus the source's .wav
        // extension, inside the output folder. Canonical paths keep differences in how a path is
        // spelled from failing the comparison.
        assertEquals(File(ShadowDialog.getLatestDialog().let { (it as SuccessfulDialog).path }).canonicalPath, copy.canonicalPath)
        assertEquals(1.6, seconds(copy), 0.05) // speed 2.5: atempo 1.25 then 2
    }

    @Test
    fun slowSpeedWritesLongerCopy() {
        // One second of tone at the slowest speed must come out about four seconds long.
        pickSong(activity, audioFile("Music/tone.wav", 1000, tone = true), 1000)
        change(0, "slow_copy")
        idleUntil { ShadowDialog.getLatestDialog() is SuccessfulDialog }
        assertEquals(4.0, seconds(File(folder, "slow_copy.wav")), 0.1) // speed 0.25: atempo 0.5 then 0.5
    }

    @Test
    fun changeRefusesWithoutSongWithBadNameOrExistingFile() {
        // No song is loaded yet, so the change is refused before the name is checked at all.
        activity.btn_change.performClick()
        assertEquals(activity.getString(R.string.not_choose_audio), toast())

        pickSong(activity, audioFile("Music/tone.wav", 1000, tone = true), 1000)
        // The refusals come in order: first the song, then the name, then an existing file. Each
        // leaves its own toast.
        change(40, "no/slash")
        assertEquals(activity.getString(R.string.error_edt), toast())
        // Plants the copy's target in advance, the typed name plus the source's .wav extension, so
        // the next change must refuse.
        audioFile("ReSpeedChanger/taken.wav", 1000)
        change(40, "taken")
        assertEquals(activity.getString(R.string.file_exist), toast())
        // None of the three refusals opened a progress dialog.
        assertTrue(ShadowDialog.getShownDialogs().none { it is MyProcessDialog })
    }

    @Test
    fun failingConversionShowsFail() {
        // Without a tone the file is 64 zero bytes that ffmpeg cannot read, so the run fails.
        pickSong(activity, audioFile("Music/broken.wav", 1000), 1000)
        change(60, "broken copy")
        val progress = ShadowDialog.getLatestDialog() as MyProcessDialog
        // The progress dialog closes on failure just as it does on success.
        idleUntil { !progress.isShowing }
        assertEquals(activity.getString(R.string.fail), toast())
        assertTrue(ShadowDialog.getShownDialogs().none { it is SuccessfulDialog })
    }

    /**
     * Shown directly rather than after a conversion, so its buttons can be checked on any planted
     * file.
     */
    private fun successDialog(copy: File) = SuccessfulDialog(activity, copy.path).apply { show() }

    @Test
    fun successDialogPlaysAndSharesTheCopy() {
        val copy = audioFile("ReSpeedChanger/copy.wav", 1000)
        // The URI the app is expected to hand out, built with the same FileProvider authority.
        val uri = FileProvider.getUriForFile(activity, "com.dalravik.speed.musicchanger.provider", copy)
        val dialog = successDialog(copy)

        dialog.findViewById<android.view.View>(R.id.btn_play).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(uri, view.data)
        // The type comes through the content resolver from the FileProvider URI, so it rests on
        // the .wav name, not on the file's bytes.
        assertTrue(view.resolveType(activity.contentResolver)!!.startsWith("audio/"))

        dialog.findViewById<android.view.View>(R.id.btn_share).performClick()
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("audio/*", share.type)
        assertEquals(uri, share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    @Test
    fun successDialogSetsRingtoneWhenWritingSettingsIsAllowed() {
        allowWriteSettings(activity, true)
        val copy = audioFile("ReSpeedChanger/ring.wav", 1000, tone = true)
        successDialog(copy).findViewById<android.view.View>(R.id.btn_set_ringtone).performClick()

        assertEquals(activity.getString(R.string.successfully), toast())
        // No media row was added for this file, and the test provider's update changes nothing. A
        // row with is_ringtone 1 therefore shows that the app inserted the row itself.
        val row = provider.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, arrayOf("_id", "is_ringtone"), "_data = ?", arrayOf(copy.absolutePath), null)
        assertTrue(row.moveToFirst())
        assertEquals(1, row.getInt(1))
        // The default ringtone URI must end in that row's _id.
        assertEquals(row.getString(0), RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE).lastPathSegment)
    }

    @Test
    fun successDialogAsksForWriteSettingsPermission() {
        // Write-settings is refused, so the ringtone button opens the permission dialog instead of
        // setting anything.
        allowWriteSettings(activity, false)
        val dialog = successDialog(audioFile("ReSpeedChanger/ring.wav", 1000))
        dialog.findViewById<android.view.View>(R.id.btn_set_ringtone).performClick()
        var permission = ShadowDialog.getLatestDialog() as PermissionDialog
        permission.findViewById<android.view.View>(R.id.btn_deny).performClick()
        assertEquals(activity.getString(R.string.write_setting_deny), toast())
        assertFalse(permission.isShowing)

        // After a denial, the ringtone button asks again.
        dialog.findViewById<android.view.View>(R.id.btn_set_ringtone).performClick()
        permission = ShadowDialog.getLatestDialog() as PermissionDialog
        permission.findViewById<android.view.View>(R.id.btn_allow).performClick()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.action)
        // The settings screen is opened for this app's own package.
        assertEquals(Uri.parse("package:com.dalravik.speed.musicchanger"), settings.data)
        assertFalse(permission.isShowing)
    }
}
