/*
 * A dialog that lists audio items in a RecyclerView backed by SpeedAdapter and runs in one of
 * three modes. In browse mode, tapping an item stores its path in pathAudio and closes the dialog.
 * In search mode, each edit filters the adapter. In share mode, entered by a long press, taps
 * toggle items into arrShare and the share icon sends them together. Swiping left asks to delete
 * an item, swiping right plays it in another app, and the ringtone action checks the
 * write-settings permission before showing RingtoneDialog or PermissionDialog. The adapter is
 * created in onCreate, so setData works only after the dialog has been created.
 */
package com.dalravik.speed.musicchanger.widgets.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.Window
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalravik.speed.musicchanger.R
import com.dalravik.speed.musicchanger.models.AudioModel
import com.dalravik.speed.musicchanger.screen.main.MainActivity
import com.dalravik.speed.musicchanger.screen.main.SpeedAdapter
import com.dalravik.speed.musicchanger.screen.main.SpeedTouchHelper
import com.dalravik.speed.musicchanger.utils.Ads
import com.dalravik.speed.musicchanger.utils.AudioUtils
import com.dalravik.speed.musicchanger.utils.FileUtils
import com.dalravik.speed.musicchanger.utils.MyUtils
import com.dalravik.speed.musicchanger.utils.PermissionUtils
import com.dalravik.speed.musicchanger.widgets.text.TextViewBold
import com.dalravik.speed.musicchanger.widgets.textedit.MyEditText

class SpeedDialog(context: Context, var title: String) : Dialog(context), SpeedTouchHelper.RecyclerItemTouchHelperListener {

    /**
     * Set only by a tap outside share mode, just before dismiss; stays null if the dialog is
     * closed any other way.
     */
    var pathAudio: String? = null
    private lateinit var adapter: SpeedAdapter
    /**
     * isSearch and isShare are never both true: every place that sets one of them to true clears
     * the other.
     */
    private var isSearch = false
    private var isShare = false
    /**
     * Passed to the adapter by reference, so setData refills it in place; the swipe handlers read
     * paths from it by row position.
     */
    private val arrModel = ArrayList<AudioModel>()
    private val arrShare = ArrayList<String>()
    private var pathRingtone: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_gallery)
        initUi()
        initAction()
    }

    /**
     * Back first unwinds a mode and closes the dialog only from browse mode. Clearing the search
     * text triggers the text watcher, and resetDefaultData then restores the adapter's default
     * list; only the share branch also drops the collected selection.
     */
    override fun onBackPressed() {
        if (isShare) {
            isShare = false
            isSearch = false
            findViewById<MyEditText>(R.id.edt_search).visibility = View.GONE
            findViewById<TextViewBold>(R.id.txt_title).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.img_search).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.img_share).visibility = View.GONE
            findViewById<MyEditText>(R.id.edt_search).setText(null)
            MyUtils.hiddenKeyboard(context, findViewById(R.id.img_back))
            adapter.resetDefaultData()
            arrShare.clear()
        } else if (isSearch) {
            isShare = false
            isSearch = false
            findViewById<MyEditText>(R.id.edt_search).visibility = View.GONE
            findViewById<TextViewBold>(R.id.txt_title).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.img_search).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.img_share).visibility = View.GONE
            findViewById<MyEditText>(R.id.edt_search).setText(null)
            MyUtils.hiddenKeyboard(context, findViewById(R.id.img_back))
            adapter.resetDefaultData()
        } else {
            super.onBackPressed()
        }
    }

    private val textChangeListener = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        // Every change hands the whole current text to the adapter's filter, not just the edited
        // part.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            adapter.filter(s.toString())
        }

        override fun afterTextChanged(s: Editable?) {

        }
    }

    private val clickListener = View.OnClickListener { v ->
        when (v.id) {
            // The header back icon goes through onBackPressed, so it unwinds modes exactly like
            // the hardware back key.
            R.id.img_back -> onBackPressed()
            R.id.img_share ->
                FileUtils.shareMultiFiles(context, arrShare, "audio/*")
            // This can only be reached outside share mode, because share mode hides the search
            // icon.
            R.id.img_search -> {
                isSearch = true
                isShare = false
                findViewById<TextViewBold>(R.id.txt_title).visibility = View.GONE
                findViewById<AppCompatImageView>(R.id.img_search).visibility = View.GONE
                findViewById<MyEditText>(R.id.edt_search).visibility = View.VISIBLE
            }
        }
    }

    /**
     * The swiped row stays displaced until DeleteDialog closes. Both of its callbacks only dismiss
     * it, so the outcome is read from isDel in the dismiss listener.
     */
    override fun onSwipedLeft(viewHolder: RecyclerView.ViewHolder, direction: Int, position: Int) {
        val dialog = DeleteDialog(context, arrModel[position].path)
        dialog.callback = object : DeleteDialog.CallBack {
            override fun onAccept(isSuccessFully: Boolean) {
                dialog.dismiss()
            }

            override fun onDeny() {
                dialog.dismiss()
            }

        }
        dialog.setOnDismissListener {
            if (dialog.isDel) {
                // If the file was deleted, the row at the position captured at swipe time is
                // removed; otherwise notifyItemChanged redraws it back in place.
                adapter.removeItem(position)
            } else {
                adapter.notifyItemChanged(position)
            }
        }
        dialog.show()
        Log.e("NONAME", "SWIPE_LEFT")

    }

    /**
     * Nothing is removed here, so the row is redrawn right away to undo the swipe.
     */
    override fun onSwipedRight(viewHolder: RecyclerView.ViewHolder, direction: Int, position: Int) {
        AudioUtils.playAudioOtherApp(context, arrModel[position].path)
        adapter.notifyItemChanged(position)
        Log.e("NONAME", "SWIPE_RIGHT")
    }

    private fun initUi() {
        findViewById<TextViewBold>(R.id.txt_title).text = title
        initRecyclerView()

    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.rc_list_audio).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rc_list_audio).layoutManager = LinearLayoutManager(context)
        adapter = SpeedAdapter(context, arrModel, object : SpeedAdapter.CallBack {
            override fun onItemClick(position: Int, path: String) {
                if (isShare) {
                    // The result of setChooseAudio tells changeDataShare whether to add the path
                    // to the selection or drop it.
                    val isAdd = adapter.setChooseAudio(position)
                    changeDataShare(isAdd, path)
                } else {
                    pathAudio = path
                    dismiss()
                }
                Log.e("NONAME", "CLICK_SPEED")

            }

            override fun onLongItemClick(position: Int, path: String) {
                // A long press switches to share mode and selects the pressed item at once, so the
                // selection starts with one path.
                isShare = true
                isSearch = false
                findViewById<AppCompatImageView>(R.id.img_search).visibility = View.GONE
                findViewById<AppCompatImageView>(R.id.img_share).visibility = View.VISIBLE
                val isAdd = adapter.setChooseAudio(position)
                changeDataShare(isAdd, path)
            }

            override fun onRingToneClick(position: Int, path: String) {
                // Setting a ringtone needs permission to write system settings. Without it, the
                // path is kept in pathRingtone and the user is asked to grant the permission.
                if (PermissionUtils.checkSystemWritePermisstion(context)) {
                    showDialogSetRingTone(path)
                } else {
                    pathRingtone = path
                    enableWriteSystem()
                }
            }
        })
        findViewById<RecyclerView>(R.id.rc_list_audio).adapter = adapter
        // Drag directions are 0 and swipe directions are left and right, with this dialog as the
        // listener, so swipes reach onSwipedLeft and onSwipedRight.
        val callBack = SpeedTouchHelper(context, 0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, this)
        ItemTouchHelper(callBack).attachToRecyclerView(findViewById<RecyclerView>(R.id.rc_list_audio))
    }

    private fun showDialogSetRingTone(path: String) {
        val dialog = RingtoneDialog(context)
        dialog.callBack = object : RingtoneDialog.CallBack {
            override fun onAccess() {
                // The success flag from setRingTone chooses the toast. Only on success is a
                // full-screen ad loaded. The dialog is dismissed in both cases.
                if (AudioUtils.setRingTone(context, path)) {
                    MyUtils.showToast(context, context.getString(R.string.successfully))
                    Ads.loadFullScreenAds(context)
                } else {
                    MyUtils.showToast(context, context.getString(R.string.fail))
                }
                dialog.dismiss()
            }

            override fun onDeny() {
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    private fun enableWriteSystem() {
        val dialog = PermissionDialog(context)
        dialog.callback = object : PermissionDialog.CallBack {
            @RequiresApi(Build.VERSION_CODES.M)
            override fun onAllow() {
                // The settings screen is opened from the latest MainActivity, which shows this
                // dialog.
                PermissionUtils.openAndroidPermissionsMenu(MainActivity.mActivity)
                dialog.dismiss()
            }

            override fun onDeny() {
                // A refusal only shows a toast; no ringtone is set and nothing else changes.
                MyUtils.showToast(context, context.getString(R.string.write_setting_deny))
                dialog.dismiss()
            }

        }
        dialog.show()
    }

    /**
     * For example, selecting two items and then deselecting both empties arrShare. The second
     * deselection ends share mode and swaps the share icon back for the search icon.
     */
    private fun changeDataShare(isAdd: Boolean, path: String) {
        if (isAdd) {
            arrShare.add(path)
        } else {
            arrShare.remove(path)
        }
        // The list only grows or shrinks one path at a time here, so this fires exactly when the
        // selection becomes empty.
        if (arrShare.size <= 0) {
            isShare = false
            findViewById<AppCompatImageView>(R.id.img_share).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.img_search).visibility = View.VISIBLE
        }
    }

    private fun initAction() {
        findViewById<AppCompatImageView>(R.id.img_back).setOnClickListener(clickListener)
        findViewById<AppCompatImageView>(R.id.img_share).setOnClickListener(clickListener)
        findViewById<AppCompatImageView>(R.id.img_search).setOnClickListener(clickListener)
        // The watcher stays attached for the dialog's lifetime, so text cleared on back also
        // reaches adapter.filter.
        findViewById<MyEditText>(R.id.edt_search).addTextChangedListener(textChangeListener)
    }

    /**
     * Refills both arrModel and the adapter's arrCopy with the same items, then refreshes the
     * whole list. Because it touches the lateinit adapter, it must run after onCreate.
     */
    fun setData(arr: ArrayList<AudioModel>) {
        arrModel.clear()
        arrModel.addAll(arr)
        adapter.arrCopy.clear()
        adapter.arrCopy.addAll(arr)
        adapter.notifyDataSetChanged()
    }
}
