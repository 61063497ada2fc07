/*
 * Holds the output folder name, its slash-terminated form, and two request codes.
 */
package com.dalravik.speed.musicchanger.utils

object MyConstraint {
  const val NAME_FOLDER = "ReSpeedChanger"
  const val SPEED_PATH = "$NAME_FOLDER/"
  const val CODE_REQUEST_PERMISSION = 1111
  const val REQUEST_CODE_WRITE_SYSTEM = 1110
}
