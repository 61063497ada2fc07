/*
 * Two-button dialog for the write-system permission layout: allow and deny taps are forwarded to
 * an optional callback, and the dialog itself takes no other action.
 */
package com.dalravik.speed.musicchanger.widgets.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import com.dalravik.speed.musicchanger.R
import com.dalravik.speed.musicchanger.widgets.button.MyButton

class PermissionDialog(context: Context) : BaseDialog(context) {


    /**
     * Optional; when it is null, taps on either button do nothing.
     */
    var callback: CallBack? = null
    override fun getLayoutID(): Int {
        return R.layout.dialog_permission_write_system
    }

    override fun initWindow() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun initUI() {

    }

    override fun declareUI() {

    }


    override fun initAction() {
        findViewById<MyButton>(R.id.btn_allow).setOnClickListener(listener)
        findViewById<MyButton>(R.id.btn_deny).setOnClickListener(listener)
    }


    /**
     * Dispatches on the clicked view's id, so this one listener serves both buttons registered in
     * initAction.
     */
    private var listener: View.OnClickListener = View.OnClickListener { v ->
        when (v.id) {
            R.id.btn_allow -> {
                if (callback != null)
                    callback!!.onAllow()
            }
            R.id.btn_deny -> {
                if (callback != null)
                    callback!!.onDeny()
            }
        }
    }

    interface CallBack {
        fun onAllow()
        fun onDeny()
    }


}
