/*
 * Non-cancelable spinner progress dialog; title and message are applied only in onCreate, so
 * changing these fields after the first show has no effect on the dialog.
 */
package com.dalravik.speed.musicchanger.widgets.dialog

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle

class MyProcessDialog(context: Context, title: String, message: String) : ProgressDialog(context) {
    public var title : String = title
    public var message: String = message

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        this.setCancelable(false)
        setTitle(title)
        setMessage(message)
    }
}
