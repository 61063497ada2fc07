/*
 * Mutable record for one audio file, with an optional thumbnail bitmap and an isChoose selection
 * flag that starts false.
 */
package com.dalravik.speed.musicchanger.models

import android.graphics.Bitmap

class AudioModel(
    var name: String,
    var nameFile: String,
    var artists: String,
    var path: String,
    var createdDate: String,
    var duration: String
) {
    var bitmap: Bitmap? = null
    var isChoose = false
}
