/*
 * Checks how SplashActivity starts under Robolectric. When setup() runs, the activity asks for
 * storage permission, and the answer decides what happens next: it hands over to MainActivity, or
 * it shows a toast and finishes. When the permissions are already held, it hands over after a
 * delay instead. Each test builds a fresh activity, and the answer is delivered by calling
 * onRequestPermissionsResult directly, because Robolectric shows no system dialog.
 */
package com.dalravik.speed.musicchanger.screen

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import com.dalravik.speed.musicchanger.R
import com.dalravik.speed.musicchanger.screen.main.MainActivity
import com.dalravik.speed.musicchanger.screen.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    /**
     * The two permissions, in the order the activity must request them; the first test compares
     * them as lists, so the order counts.
     */
    private val storage = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    @Test
    fun grantedPermissionsOpenMainActivity() {
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(storage.toList(), request.requestedPermissions.toList())

        // Hands the activity the answer the system would give, here with both permissions granted.
        activity.onRequestPermissionsResult(request.requestCode, storage,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))

        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun deniedPermissionsShowToastAndClose() {
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        activity.onRequestPermissionsResult(shadowOf(activity).lastRequestedPermission.requestCode, storage,
            intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))

        assertEquals(activity.getString(R.string.read_external_storage_fail), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun alreadyGrantedOpensMainActivityAfterTwoSeconds() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*storage)
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // With both permissions already held, no request is made at all, so the shadow has none to
        // report.
        assertEquals(null, shadowOf(activity).lastRequestedPermission)

        // Half a second of real time passes beyond the two-second delay before the work queued on
        // the main looper is run; only then is the handover expected.
        Thread.sleep(2500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
