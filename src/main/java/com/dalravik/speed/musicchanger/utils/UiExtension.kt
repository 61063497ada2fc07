/*
 * Helpers that build an explicit Intent for the activity class given as the reified type argument,
 * apply the caller's init lambda to it, then start it from an Activity or from any Context.
 */
package com.dalravik.speed.musicchanger.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

object UiExtension {
    /**
     * With the default requestCode of -1, startActivityForResult sends no result back and acts
     * like startActivity.
     */
    inline fun <reified T : Any> Activity.launchActivity(
        requestCode: Int = -1, options: Bundle? = null, noinline init: Intent.() -> Unit = {}
    ) {
        val intent = newIntent<T>(this)
        intent.init()
        startActivityForResult(intent, requestCode, options)
    }

    inline fun <reified T : Any> Context.launchActivity(
        options: Bundle? = null, noinline init: Intent.() -> Unit = {}
    ) {
        val intent = newIntent<T>(this)
        intent.init()
        startActivity(intent, options)
    }

    inline fun <reified T : Any> newIntent(context: Context): Intent =
        Intent(context, T::class.java)
}
