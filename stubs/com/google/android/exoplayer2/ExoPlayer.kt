// Stand-in for ExoPlayer, which is not served: the members MainActivity uses, as a small player
// that hands on to android.media.MediaPlayer. What is set before the MediaPlayer is prepared is
// applied once it is; then the listeners hear STATE_READY.
package com.google.android.exoplayer2

import android.content.Context
import android.media.MediaPlayer
import android.media.PlaybackParams
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray

/**
 * Unlike ExoPlayer, listeners here hear only one STATE_READY change and never buffering, ended or
 * errors, and the factory ignores its track selector and load control.
 */
interface Player {
    interface EventListener {
        fun onTimelineChanged(timeline: Timeline?, manifest: Any?, reason: Int)
        fun onTracksChanged(trackGroups: TrackGroupArray?, trackSelections: TrackSelectionArray?)
        fun onLoadingChanged(isLoading: Boolean)
        fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int)
        fun onRepeatModeChanged(repeatMode: Int)
        fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean)
        fun onPlayerError(error: ExoPlaybackException?)
        fun onPositionDiscontinuity(reason: Int)
        fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters?)
        fun onSeekProcessed()
    }

    companion object {
        const val STATE_READY = 3
        const val REPEAT_MODE_ALL = 2
    }
}

class PlaybackParameters(val speed: Float, val pitch: Float)

abstract class Timeline

class ExoPlaybackException : Exception()

class DefaultLoadControl

class DefaultRenderersFactory(val context: Context)

object ExoPlayerFactory {
    fun newSimpleInstance(
        renderersFactory: DefaultRenderersFactory,
        trackSelector: DefaultTrackSelector,
        loadControl: DefaultLoadControl
    ): SimpleExoPlayer = SimpleExoPlayer(renderersFactory.context)
}

class SimpleExoPlayer(private val context: Context) {
    private val mediaPlayer = MediaPlayer()
    private val listeners = ArrayList<Player.EventListener>()
    private var prepared = false
    // The start position before the MediaPlayer is prepared, then a seek it has not finished yet.
    private var pendingPosition: Long? = 0L

    var playWhenReady = false
        set(value) {
            field = value
            if (prepared) {
                if (value) mediaPlayer.start() else if (mediaPlayer.isPlaying) mediaPlayer.pause()
            }
        }

    var repeatMode = 0
        set(value) {
            field = value
            if (prepared) applySettings()
        }

    var playbackParameters = PlaybackParameters(1f, 1f)
        set(value) {
            field = value
            if (prepared) applySettings()
        }

    /**
     * Before preparation this stub gives 0, where ExoPlayer gives C.TIME_UNSET for an unknown
     * duration.
     */
    val duration: Long
        get() = if (prepared) mediaPlayer.duration.toLong() else 0L

    val currentPosition: Long
        get() = pendingPosition ?: mediaPlayer.currentPosition.toLong()

    fun addListener(listener: Player.EventListener) {
        listeners.add(listener)
    }

    /**
     * Unlike ExoPlayer, resetState is ignored, any source but ExtractorMediaSource throws
     * ClassCastException, and a second prepare throws because MediaPlayer takes setDataSource only
     * when idle.
     */
    fun prepare(mediaSource: MediaSource, resetPosition: Boolean, resetState: Boolean) {
        if (resetPosition) pendingPosition = 0L
        mediaPlayer.setDataSource(context, (mediaSource as ExtractorMediaSource).uri)
        mediaPlayer.setOnSeekCompleteListener { pendingPosition = null }
        mediaPlayer.setOnPreparedListener {
            prepared = true
            mediaPlayer.seekTo((pendingPosition ?: 0L).toInt())
            applySettings()
            if (playWhenReady) mediaPlayer.start()
            for (listener in ArrayList(listeners)) listener.onPlayerStateChanged(playWhenReady, Player.STATE_READY)
        }
        mediaPlayer.prepareAsync()
    }

    fun seekTo(positionMs: Long) {
        pendingPosition = positionMs
        if (prepared) mediaPlayer.seekTo(positionMs.toInt())
    }

    fun release() {
        listeners.clear()
        prepared = false
        mediaPlayer.release()
    }

    private fun applySettings() {
        mediaPlayer.isLooping = repeatMode == Player.REPEAT_MODE_ALL
        // Setting the params may start a paused MediaPlayer, so a paused player is paused again.
        mediaPlayer.playbackParams = PlaybackParams()
            .setSpeed(playbackParameters.speed).setPitch(playbackParameters.pitch)
        if (!playWhenReady && mediaPlayer.isPlaying) mediaPlayer.pause()
    }
}
