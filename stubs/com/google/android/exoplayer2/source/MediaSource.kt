// Stand-in for ExoPlayer's media sources (not served): a source is the uri that SimpleExoPlayer
// hands to android.media.MediaPlayer.
package com.google.android.exoplayer2.source

import android.net.Uri
import com.google.android.exoplayer2.upstream.DataSource

interface MediaSource

class ExtractorMediaSource(val uri: Uri) : MediaSource {
    class Factory(dataSourceFactory: DataSource.Factory) {
        fun createMediaSource(uri: Uri): ExtractorMediaSource = ExtractorMediaSource(uri)
    }
}

class TrackGroupArray
