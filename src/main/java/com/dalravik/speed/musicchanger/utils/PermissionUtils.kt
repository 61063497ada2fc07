/*
 * Checks runtime and write-settings permissions and opens the system screen that grants
 * write-settings. That screen's result comes back to the calling activity under
 * REQUEST_CODE_WRITE_SYSTEM.
 */
package com.dalravik.speed.musicchanger.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat

object PermissionUtils {


  /**
   * check permision write system, đối với android 6.0 trở lên phải yc thêm quyền
   */
  fun checkSystemWritePermisstion(context: Context): Boolean {
    var isPermisstionWrite = false
    // Below API 23 write-settings is granted at install, so no check is needed.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      val retVal = Settings.System.canWrite(context)
      isPermisstionWrite = retVal
      Log.e("NONAME", "PERMISTION_WRITE_SYSTEM $retVal")
    } else {
      isPermisstionWrite = true
    }
    return isPermisstionWrite
  }

  /**
   * Sums checkSelfPermission results, where GRANTED is 0 and DENIED is -1, so 0 means all were
   * granted and two denials give -2. An empty array also gives 0.
   */
  fun checkPermission(permissions: Array<String>, mContext: Context): Int {
    var summa = 0
    for (permission: String in permissions)
      summa += ContextCompat.checkSelfPermission(mContext, permission)
    return summa
  }

  /**
   * The context must be an Activity, otherwise the cast throws ClassCastException.
   */
  @RequiresApi(Build.VERSION_CODES.M)
  fun openAndroidPermissionsMenu(context: Context) {
    val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
    intent.data = Uri.parse("package:" + context.getPackageName())
    (context as Activity).startActivityForResult(intent, MyConstraint.REQUEST_CODE_WRITE_SYSTEM)
  }
}
