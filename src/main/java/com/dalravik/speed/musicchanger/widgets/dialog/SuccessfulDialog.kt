/*
 * Shows a dialog with three actions for the audio file at path: play it in another app, set it as
 * the ringtone, or share it. The BaseDialog hooks supply the layout, a title-less transparent
 * window and the button wiring, and one shared listener picks the action from the clicked view's
 * id. Setting a ringtone first checks the system write-settings permission. When that permission
 * is missing, the click goes to PermissionDialog and sets nothing.
 */
package com.dalravik.speed.musicchanger.widgets.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.util.Log
import android.view.View
import android.view.Window
import androidx.annotation.RequiresApi
import com.dalravik.speed.musicchanger.R
import com.dalravik.speed.musicchanger.utils.AudioUtils
import com.dalravik.speed.musicchanger.utils.FileUtils
import com.dalravik.speed.musicchanger.utils.MyUtils
import com.dalravik.speed.musicchanger.utils.PermissionUtils
import kotlinx.android.synthetic.main.dialog_successfully.*

class SuccessfulDialog(context: Context, var path: String): BaseDialog(context) {
    override fun getLayoutID(): Int {
        return R.layout.dialog_successfully
    }

    override fun declareUI() {
    }

    override fun initUI() {
    }

    override fun initWindow() {
        // Android requires window features to be requested before any content is added, so this
        // must run before the layout becomes the dialog's content.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The transparent background stops the default dialog frame from drawing behind the
        // layout.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun initAction() {
        // The synthetic btn_* properties are looked up in the dialog_successfully layout, so this
        // only works once that layout is the dialog's content view.
        btn_play.setOnClickListener(listener)
        btn_set_ringtone.setOnClickListener(listener)
        btn_share.setOnClickListener(listener)
    }

    private val listener = object : View.OnClickListener {
        override fun onClick(view: View) {
            when (view.id) {
                R.id.btn_play -> {
                    Log.e("NONAME", "DIALOG_SUCCESS play")
                    AudioUtils.playAudioOtherApp(context, path)
                }
                R.id.btn_set_ringtone -> {
                    Log.e("NONAME", "DIALOG_SUCCESS set ringtone")
                    // Without the permission, this click only opens the permission flow, and the
                    // user must tap again after granting it.
                    if (!PermissionUtils.checkSystemWritePermisstion(context)) {
                        Log.e("NONAME", "DIALOG_SUCCESS request")
                        val dialog = PermissionDialog(context)
                        dialog.callback = object : PermissionDialog.CallBack {
                            @RequiresApi(Build.VERSION_CODES.M)
                            override fun onAllow() {
                                // The settings screen opens outside the app, so the grant result
                                // is not reported back here.
                                PermissionUtils.openAndroidPermissionsMenu(context)
                                dialog.dismiss()
                            }

                            override fun onDeny() {
                                MyUtils.showToast(
                                    context,
                                    context.getString(R.string.write_setting_deny)
                                )
                                dialog.dismiss()
                            }
                        }
                        dialog.show()
                    } else {
                        // setRingTone returns a Boolean, and that result chooses between the
                        // success and failure toast.
                        if (AudioUtils.setRingTone(context, path))
                            MyUtils.showToast(context, context.getString(R.string.successfully))
                        else
                            MyUtils.showToast(context, context.getString(R.string.fail))
                    }
                }
                R.id.btn_share -> {
                    Log.e("NONAME", "DIALOG_SUCCESS share")
                    FileUtils.shareFile(context, path, "audio/*")
                }
            }
        }
    }
}
