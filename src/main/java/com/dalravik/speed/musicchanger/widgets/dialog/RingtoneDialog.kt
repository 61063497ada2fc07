/*
 * A yes/no confirmation dialog for setting a ringtone. A click on either button is passed to
 * callBack as onAccess or onDeny. The dialog never dismisses itself, so whoever sets callBack must
 * close it, as SpeedDialog does. With no callback set, clicks do nothing.
 */
package com.dalravik.speed.musicchanger.widgets.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import com.dalravik.speed.musicchanger.R
import com.dalravik.speed.musicchanger.widgets.button.MyButton

class RingtoneDialog(context: Context) : BaseDialog(context) {

    /**
     * When this is null, both buttons are ignored.
     */
    var callBack: CallBack? = null

    /**
     * One shared listener picks the callback method by the clicked view's id.
     */
    private val listener = View.OnClickListener { v ->
        when (v.id) {
            R.id.btn_yes -> if (callBack != null) {
                callBack!!.onAccess()
            }
            R.id.btn_no -> if (callBack != null) {
                callBack!!.onDeny()
            }
        }
    }

    override fun initWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background leaves only the layout's own drawing visible instead of
        // the default dialog frame.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun getLayoutID(): Int {
        return R.layout.dialog_ringtone
    }

    override fun declareUI() {

    }

    override fun initUI() {

    }

    override fun initAction() {
        findViewById<MyButton>(R.id.btn_yes).setOnClickListener(listener)
        findViewById<MyButton>(R.id.btn_no).setOnClickListener(listener)
    }

    interface CallBack {
        fun onAccess()
        fun onDeny()
    }
}
