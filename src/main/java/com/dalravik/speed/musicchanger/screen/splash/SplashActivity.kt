/*
 * Splash screen that makes sure storage read and write permissions are granted, then initialises
 * ZAndroidSDK, opens MainActivity and finishes itself. With permissions already held, the hand-off
 * waits two seconds on a worker thread; after a grant from the dialog it happens at once, and a
 * denial shows a toast and closes the screen.
 */
package com.dalravik.speed.musicchanger.screen.splash

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import com.dalravik.speed.musicchanger.R
import com.dalravik.speed.musicchanger.screen.main.MainActivity
import com.dalravik.speed.musicchanger.utils.MyUtils
import com.dalravik.speed.musicchanger.utils.PermissionUtils
import com.znitenda.ZAndroidSDK

class SplashActivity : AppCompatActivity() {
    private val permissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * requestPermissions on Activity needs API 23, hence the annotation.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        if (PermissionUtils.checkPermission(permissions, this) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(permissions, SDK_PERMISSION_REQUEST)
        } else {
            ZAndroidSDK.init(this);
            ZAndroidSDK.onPermissionGranted(this);
            // Sleeping on a separate thread keeps the UI thread free during the two-second delay.
            Thread {
                Thread.sleep(2000L)
                val intent = Intent(this, MainActivity::class.java)
                // A negative request code makes this behave like startActivity, so no result ever
                // comes back to this activity.
                startActivityForResult(intent, -1, null)
                finish()
            }.start()
        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result, WRITE_EXTERNAL_STORAGE, is checked; an empty array from a
        // cancelled dialog counts as a denial.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            when (requestCode) {
                SDK_PERMISSION_REQUEST -> {
                    ZAndroidSDK.init(this);
                    ZAndroidSDK.onPermissionGranted(this);
                    val intent = Intent(this, MainActivity::class.java)
                    startActivityForResult(intent, -1, null)
                    finish()
                }
            }
        } else {
            MyUtils.showToast(this, getString(R.string.read_external_storage_fail))
            finish()
        }
    }

    companion object {
        private const val SDK_PERMISSION_REQUEST = 1111
    }
}
