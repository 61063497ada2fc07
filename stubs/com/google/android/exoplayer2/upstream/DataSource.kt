// Stand-in for ExoPlayer's data sources (not served): MediaPlayer reads the file itself.
package com.google.android.exoplayer2.upstream

interface DataSource {
    interface Factory
}

class FileDataSourceFactory : DataSource.Factory
