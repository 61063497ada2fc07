/*
 * Application subclass that installs multidex support when its base context is attached, then on
 * creation passes itself and its package name to an SDK initializer.
 */
package com.dalravik.speed.musicchanger

import android.app.Application
import android.content.Context

import androidx.multidex.MultiDex

import com.znitenda.ZAndroidSDK

class MusicSpeedChanger : Application() {
    override fun onCreate() {
        super.onCreate()
        ZAndroidSDK.initApplication(this, packageName)
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }
}
