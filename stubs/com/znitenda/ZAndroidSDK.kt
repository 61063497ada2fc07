// Stand-in for the ZAndroidSDK, an outside SDK that is not served: it takes the app's calls at
// start and after the storage permissions are granted, and does nothing with them.
package com.znitenda

import android.app.Activity
import android.app.Application

object ZAndroidSDK {
    fun initApplication(application: Application, packageName: String) {}

    fun init(activity: Activity) {}

    fun onPermissionGranted(activity: Activity) {}
}
