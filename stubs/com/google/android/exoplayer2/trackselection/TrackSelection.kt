// Stand-in for ExoPlayer's track selection (not served): MediaPlayer plays the file's own track.
package com.google.android.exoplayer2.trackselection

class DefaultTrackSelector

class TrackSelectionArray
