/*
 * Loads typefaces from assets/appFonts by file name and caches them, so each font is read from
 * assets at most once. A load failure returns null without caching, so later calls try again.
 */
package com.dalravik.speed.musicchanger.utils

import android.content.Context
import android.graphics.Typeface

object FontCache {
  private val fontCache = HashMap<String, Typeface>()

  fun getTypeface(fontName: String, context: Context): Typeface? {
    var typeface: Typeface? = fontCache[fontName]
    if (typeface == null) {
      try {
        typeface = Typeface.createFromAsset(context.assets, "appFonts/${fontName}")
      } catch (e: Exception) {
        return null
      }
      fontCache[fontName] = typeface
    }
    return typeface
  }
}
