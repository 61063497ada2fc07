/*
 * Template for dialogs: onCreate runs the hooks in a fixed order, with window setup first because
 * requestWindowFeature must precede setContentView, then UI setup and listeners once views exist.
 */
package com.dalravik.speed.musicchanger.widgets.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle

abstract class BaseDialog(context: Context) : Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initWindow()
        setContentView(getLayoutID())
        initUI()
        declareUI()
        initAction()
    }

    abstract fun getLayoutID(): Int

    abstract fun initWindow()

    abstract fun initUI()

    abstract fun declareUI()

    abstract fun initAction()
}
