/*
 * Lets the user pick an audio file from one of two dialogs, play it on a looping ExoPlayer at an
 * adjustable speed, and export a copy at that speed through AudioUtils. Closing a dialog with a
 * chosen file sets path, swaps the visible controls in setViewVisible and rebuilds the player in
 * initPlayer. initPlayer also starts a Handler loop that refreshes the position every 500 ms. The
 * speed seek bar turns its progress into speed and percent. speed is applied to the player when
 * the thumb is released, scales the skip buttons and goes to the export. player stays null until
 * the first file is chosen, and most handlers check for that.
 */
package com.dalravik.speed.musicchanger.screen.main

import android.annotation.SuppressLint
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.SeekBar

import androidx.appcompat.app.AppCompatActivity

import com.dalravik.speed.musicchanger.R
import com.dalravik.speed.musicchanger.models.AudioModel
import com.dalravik.speed.musicchanger.task.LoadAudioFromFolderTask
import com.dalravik.speed.musicchanger.task.LoadGalleryAudioTask
import com.dalravik.speed.musicchanger.utils.Ads
import com.dalravik.speed.musicchanger.utils.AudioUtils
import com.dalravik.speed.musicchanger.utils.FileUtils
import com.dalravik.speed.musicchanger.utils.MyConstraint
import com.dalravik.speed.musicchanger.utils.MyUtils
import com.dalravik.speed.musicchanger.utils.RegexUtils
import com.dalravik.speed.musicchanger.widgets.dialog.GalleryDialog
import com.dalravik.speed.musicchanger.widgets.dialog.SpeedDialog
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.FileDataSourceFactory

import kotlinx.android.synthetic.main.activity_main.*

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.TimeZone

class MainActivity : AppCompatActivity() {
    private var speedDialog: SpeedDialog? = null
    private var galleryDialog: GalleryDialog? = null
    /**
     * Offset of the speed seek bar from its middle, in the range -40 to 40.
     */
    private var value: Float = 0f
    /**
     * Signed percentage shown in txt_percent; setTextChoose formats it as for example "150%".
     */
    private var percent: Int = 0
    /**
     * Length of the loaded audio in milliseconds, set once the player reports STATE_READY.
     */
    private var totalDuration: Int = 0
    private var player: SimpleExoPlayer? = null
    /**
     * Speed added per seek bar step above the middle, so the top end gives 1 + 40 * 0.075 = 4.0.
     */
    private val increase = 0.075f
    /**
     * A quarter of increase per step below the middle, so progress 0 gives 1 - 40 * 0.01875 =
     * 0.25.
     */
    private val decrease = increase / 4
    /**
     * Shared by the player's PlaybackParameters, the skip distance and the export call, so all
     * three use the same rate.
     */
    private var speed = 1.00f
    /**
     * Null until a dialog returns a file; setViewVisible uses it to decide which controls to show.
     */
    private var path: String? = null
    private var textChoose = ""
    /**
     * Output file path, filled by validOutPutName just before the export.
     */
    private var dstPath = ""

    /**
     * Set in initPlayer; validOutPutName reads it, and that only happens once player is non-null,
     * which means initPlayer has already run.
     */
    private lateinit var file: File


    /**
     * Runs the position polling runnable; everything posted to it is removed in onDestroy.
     */
    private var handler = Handler()

    /**
     * Minutes, hours, day and month with no separators, used to build the default output name.
     */
    @SuppressLint("SimpleDateFormat")
    private val formatDateCurrent = SimpleDateFormat("mmhhddMM")
    /**
     * UTC keeps a millisecond count from being shifted by the local zone offset, so 83000 formats
     * as "01:23". There is no hour field, so 3700000 ms shows as "01:40".
     */
    @SuppressLint("SimpleDateFormat")
    private val formatDuration = SimpleDateFormat("mm:ss").apply { timeZone = TimeZone.getTimeZone("UTC") }

    /**
     * Static reference to the latest instance, assigned in onCreate.
     */
    companion object {
        lateinit var mActivity: MainActivity
    }

    /**
     * The layout must be set before initUI and initAction, because they reach views through the
     * synthetic properties.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        mActivity = this
        initUI()
        initAction()
        Ads.loadBannerAds(this, layout_ads)
    }

    /**
     * Pauses through pauseAudio so the play icon also matches the stopped state.
     */
    override fun onPause() {
        super.onPause()
        player?.let {
            if (player!!.playWhenReady) {
                pauseAudio()
            }
        }

    }

    /**
     * Removing the callbacks stops the polling runnable, which would otherwise keep reading the
     * player after release.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        player?.let {
            player!!.playWhenReady = false
            player!!.release()
        }
    }

    /**
     * Requires a non-null player.
     */
    private fun pauseAudio() {
        player!!.playWhenReady = false
        img_play.setImageResource(R.drawable.ic_play_speed)
    }

    /**
     * Does nothing if the player is already set to play.
     */
    private fun playAudio() {
        if (!player!!.playWhenReady) {
            player!!.playWhenReady = true
            img_play.setImageResource(R.drawable.ic_pause)
        }
    }

    /**
     * Sets the speed bar to normal speed, puts a default output name in the field and shows "0%",
     * since percent starts at 0.
     */
    private fun initUI() {
        // Progress 40 is the middle of the bar and means normal speed
        sb_choose_speed.max = 80
        sb_choose_speed.progress = 40


        txt_path_value.text = MyConstraint.SPEED_PATH
        val calendar = Calendar.getInstance()
        // The name is "NONAME_SPEED_" followed by eight digits from formatDateCurrent.
        val outputName = """NONAME_SPEED_${formatDateCurrent.format(calendar.time)}"""
        edt_output_name.setText(outputName)
        setTextChoose()
        setViewVisible()
    }

    /**
     * The previous player is released before a new one is created, so only one plays at a time.
     * The posted runnable posts itself again every 500 ms until onDestroy clears the handler.
     */
    private fun initPlayer() {
        file = File(path)

        txt_name_song.text = file.name
        txt_name_song.isSelected = true
        player?.let {
            player!!.playWhenReady = false
            player!!.release()
        }
        initializePlayer()
        player!!.addListener(exoPLayerListener)
        handler.postDelayed(object : Runnable {
            override fun run() {
                // Reads the player field on each tick, so after a rebuild it follows the new
                // player, and it updates only while playing.
                if (player!!.playWhenReady) {
                    txt_time_current_play.text = formatDuration.format(player!!.currentPosition)
                    sb_time_play.progress = player!!.currentPosition.toInt()
                }
                handler.postDelayed(this, 500L)
            }
        }, 500L)
    }

    /**
     * Only STATE_READY is acted on; every other callback is empty.
     */
    private var exoPLayerListener: Player.EventListener = object : Player.EventListener {
        override fun onTimelineChanged(timeline: Timeline?, manifest: Any?, reason: Int) {}

        override fun onTracksChanged(trackGroups: TrackGroupArray?, trackSelections: TrackSelectionArray?) {}

        override fun onLoadingChanged(isLoading: Boolean) {
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            if (playbackState == Player.STATE_READY) {
                // ExoPlayer gives the duration in milliseconds. Using it as the seek bar max makes
                // the bar's progress a position in milliseconds.
                totalDuration = player!!.duration.toInt()
                txt_total_time_audio.text = formatDuration.format(totalDuration)
                sb_time_play.max = totalDuration
                Log.e("NONAME", "SPEED_ACTIVITY_DURATION $totalDuration")
            }
        }

        override fun onRepeatModeChanged(repeatMode: Int) {}

        override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}

        override fun onPlayerError(error: ExoPlaybackException?) {
        }

        override fun onPositionDiscontinuity(reason: Int) {}

        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters?) {}

        override fun onSeekProcessed() {}
    }

    /**
     * resetPosition true and resetState false start the new media from the beginning.
     * REPEAT_MODE_ALL loops it, and applying speed here keeps the chosen rate when the file
     * changes. Pitch 1f leaves the pitch unchanged.
     */
    private fun initializePlayer() {
        player = ExoPlayerFactory.newSimpleInstance(DefaultRenderersFactory(this), DefaultTrackSelector(), DefaultLoadControl())


        val uri = Uri.fromFile(file)
        val mediaSource = buildMediaSource(uri)


        player!!.prepare(mediaSource, true, false)
        player!!.seekTo(0)
        player!!.repeatMode = Player.REPEAT_MODE_ALL
        player!!.playbackParameters = PlaybackParameters(speed, 1f)
    }

    /**
     * Builds a [MediaSource] for the given `uri`.
     */
    private fun buildMediaSource(uri: Uri): MediaSource {

        // FileDataSourceFactory reads local files, matching the Uri.fromFile input.
        val dataSourceFactory: DataSource.Factory = FileDataSourceFactory()
        return ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
    }

    /**
     * With no file chosen, only the add-music button is shown; once a file is chosen, the playback
     * controls replace it.
     */
    private fun setViewVisible() {
        if (path == null) {
            img_play.visibility = View.GONE
            img_fast.visibility = View.GONE
            img_previous.visibility = View.GONE
            sb_time_play.visibility = View.GONE
            txt_total_time_audio.visibility = View.GONE
            txt_time_current_play.visibility = View.GONE
            txt_name_song.visibility = View.GONE
            img_add_music.visibility = View.VISIBLE
        } else {
            img_play.visibility = View.VISIBLE
            img_fast.visibility = View.VISIBLE
            img_previous.visibility = View.VISIBLE
            sb_time_play.visibility = View.VISIBLE
            txt_total_time_audio.visibility = View.VISIBLE
            txt_time_current_play.visibility = View.VISIBLE
            txt_name_song.visibility = View.VISIBLE
            img_add_music.visibility = View.GONE
        }
    }

    private fun initAction() {

        sb_choose_speed.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

                // Progress 60 gives value 20, so speed is 1 + 20 * 0.075 = 2.5 and percent is 150.
                // Progress 20 gives value -20, so speed is 0.625 and percent is -(100 / 0.625) +
                // 100 = -60.
                value = (progress - 40).toFloat()

                // Changes made in code, such as the initial progress of 40, leave speed alone but
                // still refresh the label.
                if (fromUser) {
                    if (value > 0) {
                        speed = (1 + value * increase)
                        percent = ((speed - 1) * 100).toInt()
                    } else if (value < 0) {
                        speed = (1 + value * decrease)
                        percent = -(100 / speed).toInt() + 100
                    } else {
                        speed = 1f
                        percent = 0
                    }
                }

                setTextChoose()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            // The new speed reaches the player only when the thumb is let go, not at every step of
            // the drag.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (player != null)
                    player!!.playbackParameters = PlaybackParameters(speed, 1f)
            }
        })
        img_fast.setOnClickListener(clickListener)

        img_play.setOnClickListener(clickListener)

        img_previous.setOnClickListener(clickListener)

        img_gallery.setOnClickListener(clickListener)

        img_speed.setOnClickListener(clickListener)

        img_add_music.setOnClickListener(clickListener)

        btn_change.setOnClickListener(clickListener)

        // Progress is in milliseconds because the bar's max is the duration.
        sb_time_play.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    txt_time_current_play.text = formatDuration.format(progress)
                    if (player != null) {
                        player!!.seekTo(progress.toLong())
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
    }

    /**
     * Shared by every button registered in initAction and dispatches on the view id.
     */
    private var clickListener = View.OnClickListener { view ->
        when (view.id) {
            R.id.img_previous -> if (player != null) {
                // The jump is scaled by speed, so at speed 2 it moves 10000 ms through the media,
                // about five seconds of heard playback; results at or below 0 clamp to the start.
                val seek = player!!.currentPosition - 5000 * speed
                if (seek <= 0) {
                    sb_time_play.progress = 0
                    player!!.seekTo(0)
                } else {
                    sb_time_play.progress = seek.toInt()
                    player!!.seekTo(seek.toLong())
                }
                txt_time_current_play.text = formatDuration.format(player!!.currentPosition)
                Log.e("NONAME", player!!.currentPosition.toString())
            }

            R.id.img_play -> {
                // The icon is picked from the state before the toggle: while playing it changes to
                // the play icon, and playback then stops.
                img_play.setImageResource(if (player!!.playWhenReady) R.drawable.ic_play_speed else R.drawable.ic_pause)
                player!!.playWhenReady = !player!!.playWhenReady
            }
            R.id.img_fast -> if (player != null) {
                // A jump past the end seeks to the duration and pauses rather than going on into
                // the loop.
                val seek = player!!.currentPosition + 5000 * speed
                if (seek > player!!.duration) {
                    player!!.seekTo(player!!.duration)
                    if (player!!.playWhenReady) {
                        pauseAudio()
                    }
                } else {
                    player!!.seekTo(seek.toLong())
                }
                txt_time_current_play.text = formatDuration.format(player!!.currentPosition)
                sb_time_play.progress = player!!.currentPosition.toInt()
                Log.e("NONAME", player!!.currentPosition.toString())
            }
            R.id.img_speed -> showDialogSpeed()
            R.id.img_add_music, R.id.img_gallery -> showDialogGallery()
            // Export needs a loaded file, which player being set guarantees. Playback is paused
            // first, and validOutPutName must fill dstPath before changeSpeedAudio runs.
            R.id.btn_change -> if (player != null) {
                pauseAudio()
                if (validOutPutName()) {
                    Log.e("NONAME", "changeSpeed")
                    AudioUtils.changeSpeedAudio(this@MainActivity, path!!, dstPath, speed)
                }
            } else {
                MyUtils.showToast(this@MainActivity, getString(R.string.not_choose_audio))
            }
        }
    }

    /**
     * Keeps textChoose and the label in step with percent.
     */
    private fun setTextChoose() {
        textChoose = "$percent%"
        txt_percent.text = textChoose
    }

    /**
     * The dialog is shown before loading starts, and the list arrives later through setData. If
     * the dialog closes with no pathAudio, the current file and player stay as they were.
     */
    private fun showDialogGallery() {
        galleryDialog = GalleryDialog(this, getString(R.string.gallery))

        galleryDialog!!.show()
        loadAudioFromGallery()
        galleryDialog!!.setOnDismissListener { dialogInterface ->
            if (galleryDialog!!.pathAudio != null) {
                path = galleryDialog!!.pathAudio
                setViewVisible()
                initPlayer()
                // The new player starts at position 0, so the time bar is reset to match.
                sb_time_play.progress = 0
                pauseAudio()
                Log.e("NONAME", "PATH $path")
            }
        }
    }

    /**
     * Returns true only when the name passes RegexUtils.noSpecialCharacter and no file exists at
     * the resulting path. Each case that fails shows its own toast.
     */
    private fun validOutPutName(): Boolean {
        val outputName = edt_output_name.text.toString()
        if (!RegexUtils.noSpecialCharacter(outputName)) {
            MyUtils.showToast(this@MainActivity, getString(R.string.error_edt))
        } else {
            // dstPath is built from the output name, the speed folder and the loaded file, and is
            // set even when that file turns out to exist.
            dstPath = FileUtils.changePathFile(outputName, MyConstraint.SPEED_PATH, file)
            val dstFile = File(dstPath)
            if (!dstFile.exists()) {
                return true
            } else {
                MyUtils.showToast(this@MainActivity, getString(R.string.file_exist))
            }
        }
        return false
    }

    /**
     * Runs on the thread pool executor. Results go to the dialog only if galleryDialog is still
     * set.
     */
    private fun loadAudioFromGallery() {
        LoadGalleryAudioTask(this, object : LoadGalleryAudioTask.LoadAudioListener {
            override fun onStart() {

            }

            override fun onSuccess(array: ArrayList<AudioModel>) {
                if (galleryDialog != null) {
                    galleryDialog!!.setData(array)

                }
            }

            override fun onLoading(item: AudioModel) {

            }

            override fun onFail() {

            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Follows the same flow as showDialogGallery, but the list comes from the app's own folder.
     */
    private fun showDialogSpeed() {
        speedDialog = SpeedDialog(this, getString(R.string.title_speed_dialog))
        speedDialog!!.show()
        loadSpeedAudio()
        speedDialog!!.setOnDismissListener { dialogInterface ->
            if (speedDialog!!.pathAudio != null) {
                path = speedDialog!!.pathAudio
                setViewVisible()
                initPlayer()
                // The new player starts paused, so the play icon is shown again.
                pauseAudio()
                Log.e("NONAME", "PATH $path")
            }
        }
    }

    private fun loadSpeedAudio() {
        // This local path shadows the path field; it points to MyConstraint.NAME_FOLDER under the
        // external storage root.
        val path = (Environment.getExternalStorageDirectory().absolutePath + "/" + MyConstraint.NAME_FOLDER)

        LoadAudioFromFolderTask(this, path, object : LoadAudioFromFolderTask.CallBack {
            override fun onStart() {

            }

            // Fills speedDialog when the folder scan completes; the empty onStart, onLoading and
            // onFail callbacks mean a failed scan leaves the dialog without data.
            override fun onSuccess(array: ArrayList<AudioModel>) {
                if (speedDialog != null) {
                    Log.e("NONAME", "LOAD_DATA " + array.size)
                    speedDialog!!.setData(array)

                }
            }

            override fun onLoading(item: AudioModel) {

            }

            override fun onFail() {
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }
}
