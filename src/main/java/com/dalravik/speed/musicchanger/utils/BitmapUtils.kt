package com.dalravik.speed.musicchanger.utils

import android.content.ContentUris
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

object BitmapUtils {
  private val albumArtUri = Uri.parse("content://media/external/audio/albumart")

  /**
   * The album art of the album from the media store, or null when the album has none.
   */
  fun getThumbSongByAlbumID(context: Context, albumId: Long): Bitmap? {
    return try {
      context.contentResolver.openInputStream(ContentUris.withAppendedId(albumArtUri, albumId))
          ?.use { BitmapFactory.decodeStream(it) }
    } catch (e: Exception) {
      null
    }
  }
}
