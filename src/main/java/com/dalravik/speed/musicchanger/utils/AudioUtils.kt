/*
 * Plays an audio file in another app, sets a file as the default ringtone through the media store,
 * and re-encodes audio at a new tempo with FFmpeg. changeSpeedAudio first creates the output
 * folder and asks FFmpeg to load its binary, then starts the filter command. The command's
 * callbacks show a progress dialog on start, report success with a toast and a dialog, and dismiss
 * the dialog on finish. valueSpeed and myProcessDialog are object-wide state written during each
 * run, and onFinish relies on onStart having assigned the dialog first.
 */
package com.dalravik.speed.musicchanger.utils

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import androidx.core.content.FileProvider
import com.dalravik.speed.musicchanger.R
import com.dalravik.speed.musicchanger.widgets.dialog.MyProcessDialog
import com.dalravik.speed.musicchanger.widgets.dialog.SuccessfulDialog
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler
import com.github.hiteshsondhi88.libffmpeg.FFmpeg
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException
import java.io.File

object AudioUtils {
  /**
   * Second tempo factor of the filter chain, reset on every changeSpeedAudio call to either 2 or
   * 0.5.
   */
  private var valueSpeed = 0.0f
  /**
   * Assigned in onStart and read in onFinish; being lateinit, reading it before any onStart has
   * run throws UninitializedPropertyAccessException.
   */
  private lateinit var myProcessDialog: MyProcessDialog
  fun playAudioOtherApp(context: Context, filePath: String) {
    val fileTemp = File(filePath)
    // The authority must match a FileProvider registered for this package, and getUriForFile
    // throws IllegalArgumentException if the file lies outside that provider's configured paths.
    val uri = FileProvider.getUriForFile(context, context.packageName + ".provider", fileTemp)
    Log.e("NONAME", "URI $uri")
    val intent = Intent(Intent.ACTION_VIEW)
    intent.type = "audio/*"
    // The read grant lets the chosen player open the content URI, and NEW_TASK allows starting
    // from a context that is not an activity.
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
    intent.data = uri
    context.startActivity(Intent.createChooser(intent, context.resources.getString(R.string.play_another_app)))
  }

  /**
   * Returns true only when the media store insert yields a row URI, which then becomes the default
   * ringtone.
   */
  fun setRingTone(context: Context, path: String): Boolean {
    val file = File(path)

    val values = ContentValues()
    values.put(MediaStore.MediaColumns.DATA, file.absolutePath)
    values.put(MediaStore.MediaColumns.TITLE, file.name)
    values.put(MediaStore.MediaColumns.MIME_TYPE, FileUtils.getMimeType(context, path))
    values.put(MediaStore.Audio.AudioColumns.ARTIST, "None")
    values.put(MediaStore.MediaColumns.SIZE, file.length())
    values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true)
    values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false)
    values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false)
    values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false)

    val contentUri = MediaStore.Audio.Media.getContentUriForPath(file.absolutePath)
    // Removing any row with the same DATA path before inserting keeps repeated calls from adding
    // duplicate entries for one file.
    context.contentResolver.delete(contentUri!!, MediaStore.MediaColumns.DATA + "=?", arrayOf(file.absolutePath))
    val newUri = context.contentResolver.insert(contentUri, values)

    var isSettingRingtoneSuccess = false
    if (newUri != null) {
      // Changing the system ringtone needs the write-settings permission that
      // PermissionUtils.checkSystemWritePermisstion reports.
      RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri)
      isSettingRingtoneSuccess = true
    }
    return isSettingRingtoneSuccess
  }



  fun changeSpeedAudio(context: Context, path: String, dstPath: String, speed: Float) {
    checkFolderExist(MyConstraint.NAME_FOLDER)
    val ffmpeg = FFmpeg.getInstance(context)
    initFFmpeg(ffmpeg)

    // The target speed is split into two atempo stages whose product is speed, keeping each stage
    // within 0.5–2.0 for speeds from 0.25 to 4. For example, speed 3 gives valueSpeed 2 and
    // resultSpeed 1.5, speed 0.25 gives 0.5 and 0.5, and speed 1 gives 2 and 0.5.
    valueSpeed = if (speed >= 1) {
      2f
    } else {
      0.5f
    }
    val resultSpeed = speed / valueSpeed
    try {
      // Runs asynchronously, so this method returns before encoding ends. "-vn" drops any video or
      // cover-art stream, and the output format follows dstPath's extension.
      ffmpeg.execute(
          arrayOf(
              "-i",
              path,
              "-filter:a",
              "atempo=$resultSpeed,atempo=$valueSpeed",
              "-vn",
              dstPath
          ),
          object : ExecuteBinaryResponseHandler() {
            override fun onStart() {
              myProcessDialog = MyProcessDialog(context, context.getString(R.string.please_wait), context.getString(R.string.preparing_to_cut))
              myProcessDialog.show()
              Log.e("NONAME", "onStart_cmd")
            }

            override fun onProgress(message: String?) {
              Log.e("NONAME", "onProgress $message")
            }

            override fun onFailure(message: String?) {
              Log.e("NONAME", "onFailure fail")
              MyUtils.showToast(context, context.getString(R.string.fail))
            }

            override fun onSuccess(message: String?) {
              Log.e("NONAME", "onSuccess $message")
              MyUtils.showToast(context, context.getString(R.string.successfully))
              showDialogSuccess(context, dstPath)
              Ads.loadFullScreenAds(context)
            }

            // Runs after either onSuccess or onFailure, so the dialog is dismissed in both cases.
            override fun onFinish() {
              Log.e("NONAME", "onFinish_cmd")
              myProcessDialog.dismiss()
              ffmpeg.killRunningProcesses()
            }
          })
    } catch (e: FFmpegCommandAlreadyRunningException) {
      // Ignored when FFmpeg is already running
    }
  }

  private fun showDialogSuccess(context: Context, dstPath: String) {
    val successfulDialog = SuccessfulDialog(context, dstPath)
    successfulDialog.show()
  }

  /**
   * Loading is asynchronous and its callbacks only log, so a failed load does not change what
   * changeSpeedAudio does next.
   */
  private fun initFFmpeg(ffmpeg: FFmpeg) {
    try {
      ffmpeg.loadBinary(object : LoadBinaryResponseHandler() {
        override fun onStart() {
          Log.e("NONAME", "INIT_FFMPEG onStart")

        }

        override fun onFailure() {
          Log.e("NONAME", "INIT_FFMPEG onFailure")

        }

        override fun onSuccess() {
          Log.e("NONAME", "INIT_FFMPEG onSuccess")

        }

        override fun onFinish() {
          Log.e("NONAME", "INIT_FFMPEG onFinish")
        }
      })
    } catch (e: FFmpegNotSupportedException) {
      // Ignored when FFmpeg is not supported by the device
    }
  }

  /**
   * Creates the folder named by MyConstraint.NAME_FOLDER at the external storage root; mkdir
   * creates only that last level.
   */
  private fun checkFolderExist(nameFolder: String) {
    val sdCard = Environment.getExternalStorageDirectory()
    val sdPath = sdCard.absolutePath

    val dir = File(sdPath, MyConstraint.NAME_FOLDER)
    if (!dir.exists()) {
      Log.e("NONAME", "CHECK_FOLDER_EXIST " + dir.name + "  folder is not exists")
      dir.mkdir()
    }
  }


}
