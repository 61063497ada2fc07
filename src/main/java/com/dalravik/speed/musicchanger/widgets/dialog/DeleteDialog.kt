/*
 * Confirmation dialog for deleting one file: the yes button asks FileUtils to delete the given
 * path and reports the outcome through the callback, while the no button just notifies the
 * callback.
 */
package com.dalravik.speed.musicchanger.widgets.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import com.dalravik.speed.musicchanger.R
import com.dalravik.speed.musicchanger.utils.FileUtils
import com.dalravik.speed.musicchanger.widgets.button.MyButton

class DeleteDialog(context: Context, pathFile: String) : BaseDialog(context) {

    public var isDel = false
    /**
     * Must be assigned before either button is tapped, or the click handler throws
     * UninitializedPropertyAccessException.
     */
    lateinit var callback: DeleteDialog.CallBack
    override fun getLayoutID(): Int {
        return R.layout.dialog_delete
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
        findViewById<MyButton>(R.id.btn_yes).setOnClickListener(listener)
        findViewById<MyButton>(R.id.btn_no).setOnClickListener(listener)
    }


    private var listener: View.OnClickListener = View.OnClickListener { v ->
        when (v.id) {
            R.id.btn_yes -> {
                // isDel keeps the deletion result so it can also be read from the dialog after
                // onAccept.
                isDel = FileUtils.deleteFile(context, pathFile)
                callback.onAccept(isDel)
            }
            R.id.btn_no -> {
                callback.onDeny()
            }
        }
    }

    interface CallBack {
        fun onAccept(isSuccessFully: Boolean)
        fun onDeny()
    }


}
