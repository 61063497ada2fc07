/*
 * Resolves MIME types, shares one or several files, deletes a file with a toast reporting the
 * outcome, and builds output paths in external storage. Every method that turns a path into a
 * content URI uses the same packageName + ".provider" authority, so the files must lie inside that
 * provider's paths.
 */
package com.dalravik.speed.musicchanger.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.util.Log
import android.widget.Toast
import androidx.core.content.FileProvider
import com.dalravik.speed.musicchanger.R
import java.io.File
import java.util.ArrayList

object FileUtils {
  /**
   * The type comes from the content resolver for the provider URI and can be null.
   */
  fun getMimeType(context: Context, url: String): String? {
    val uri: Uri = FileProvider.getUriForFile(context, context.packageName + ".provider",
        File(url))
    return context.contentResolver.getType(uri)
  }

  //dùng để chia sẻ nhiều tệp cùng lúc
  fun shareMultiFiles(context: Context, arr: ArrayList<String>, type: String) {
    // Each path becomes its own stream URI; an empty list sends the intent with no streams.
    val shareIntent = Intent()
    shareIntent.action = Intent.ACTION_SEND_MULTIPLE
    shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_multi_file))
    shareIntent.type = type

    val listUri = ArrayList<Uri?>()

    for (i in arr) {
      val fileShare = File(i)
      listUri.add(FileProvider.getUriForFile(context, context.packageName + ".provider",
          fileShare))
    }
    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, listUri)
    context.startActivity(shareIntent)

  }


  /**
   * Uses the same subject string as the multi-file share.
   */
  fun shareFile(context: Context, path: String, type: String) {
    val share = Intent()
    share.action = Intent.ACTION_SEND
    share.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_multi_file))
    share.type = type

    val fileShare = File(path)
    share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.packageName + ".provider",
        fileShare))
    context.startActivity(share)

  }

  /**
   * Returns true only when the file existed and delete succeeded; each of the three outcomes shows
   * its own toast.
   */
  fun deleteFile(context: Context, path: String): Boolean {
    val file = File(path)
    var isDeledeSuccess = false
    if (file.exists()) {
      if (file.delete()) {
        Toast.makeText(context, context.resources.getString(R.string.successfully), Toast.LENGTH_SHORT).show()
        isDeledeSuccess = true
      } else {
        Toast.makeText(context, context.resources.getString(R.string.fail), Toast.LENGTH_SHORT).show()
        isDeledeSuccess = false
      }
    } else {
      Toast.makeText(context, context.resources.getString(R.string.file_not_exist), Toast.LENGTH_SHORT).show()
      isDeledeSuccess = false
    }
    return isDeledeSuccess
  }

  /**
   * Keeps the source file's extension, so file "song.mp3" with outputName "fast" and pathFolder
   * "ReSpeedChanger" gives "<external root>/ReSpeedChanger/fast.mp3". A name with no dot makes
   * lastIndexOf return -1, so the whole name becomes the extension, as in "fast.song".
   */
  fun changePathFile(outputName: String, pathFolder: String, file: File): String {
    val nameFile = file.name
    Log.e("NONAME", "CREATE_DST_PATH nameFile $nameFile")
    val indexDot = nameFile.lastIndexOf('.')
    Log.e("NONAME", "CREATE_DST_PATH indexDot $indexDot")
    val extension = nameFile.substring(indexDot + 1, nameFile.length)
    Log.e("NONAME", "CRATE_DST_PATH extension $extension")
    val sdCard = Environment.getExternalStorageDirectory()
    return sdCard.absolutePath + "/" + pathFolder + "/" + outputName + "." + extension
  }
}
