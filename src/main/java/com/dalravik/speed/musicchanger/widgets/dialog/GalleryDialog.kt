/*
 * Picker dialog for audio items: onCreate builds a RecyclerView backed by GalleryAdapter over
 * arrAudio, and clicking an item stores its path in pathAudio and dismisses. A search mode swaps
 * the title and search icon for an edit field whose every text change is passed to the adapter's
 * filter. The back key and the back icon leave search mode before they can close the dialog.
 * setData must come after onCreate, since it uses the adapter created there.
 */
package com.dalravik.speed.musicchanger.widgets.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.Window
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalravik.speed.musicchanger.R
import com.dalravik.speed.musicchanger.models.AudioModel
import com.dalravik.speed.musicchanger.screen.main.GalleryAdapter
import com.dalravik.speed.musicchanger.utils.MyUtils
import com.dalravik.speed.musicchanger.widgets.text.TextViewBold
import com.dalravik.speed.musicchanger.widgets.textedit.MyEditText

class GalleryDialog(context: Context, title: String) : Dialog(context) {

    /**
     * True while the search field is shown; decides whether back exits search or closes the
     * dialog.
     */
    private var isSearch: Boolean = false
    /**
     * Passed to the adapter once and refilled in place by setData, never reassigned.
     */
    private var arrAudio: ArrayList<AudioModel> = ArrayList()
    private var title: String = title
    private lateinit var adapter: GalleryAdapter
    /**
     * Path of the clicked item for the owner to read once dismissed; within this class only an
     * item click sets it, so it stays null otherwise.
     */
    var pathAudio: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_gallery)
        initUi()
        initAction()
    }

    override fun onBackPressed() {
        if (isSearch) {
            this.findViewById<TextViewBold>(R.id.txt_title).visibility = View.VISIBLE
            this.findViewById<AppCompatImageView>(R.id.img_search).visibility = View.VISIBLE
            this.findViewById<MyEditText>(R.id.edt_search).visibility = View.GONE
            // Clearing the text also fires the text watcher, so the adapter is filtered with the
            // empty text before resetDefaultData runs.
            this.findViewById<MyEditText>(R.id.edt_search).setText(null)
            adapter.resetDefaultData()
            isSearch = false
            MyUtils.hiddenKeyboard(context, findViewById(R.id.img_back))
        } else {
            super.onBackPressed()
        }
    }

    private fun initUi() {
        this.findViewById<TextViewBold>(R.id.txt_title).text = title
        initRecycleView()
    }


    private fun initRecycleView() {
        this.findViewById<RecyclerView>(R.id.rc_list_audio).setHasFixedSize(true)
        this.findViewById<RecyclerView>(R.id.rc_list_audio).layoutManager = LinearLayoutManager(context)
        adapter = GalleryAdapter(context, arrAudio, object : GalleryAdapter.CallBack {
            override fun onItemClick(position: Int, path: String) {
                Log.e("NONAME", "GALLERY_ITEM_CLICK")
                pathAudio = path
                dismiss()
            }
        })
        this.findViewById<RecyclerView>(R.id.rc_list_audio).adapter = adapter
    }

    private fun initAction() {
        this.findViewById<AppCompatImageView>(R.id.img_back).setOnClickListener(clickListener)
        this.findViewById<AppCompatImageView>(R.id.img_search).setOnClickListener(clickListener)
        this.findViewById<MyEditText>(R.id.edt_search).addTextChangedListener(textChangedListener)
    }

    private var clickListener: View.OnClickListener = View.OnClickListener { v ->
        when (v.id) {
            R.id.img_search -> {
                isSearch = true
                this.findViewById<TextViewBold>(R.id.txt_title).visibility = View.GONE
                this.findViewById<AppCompatImageView>(R.id.img_search).visibility = View.GONE
                this.findViewById<MyEditText>(R.id.edt_search).visibility = View.VISIBLE
            }
            R.id.img_back -> {
                // Routes the back icon through the same logic as the system back key, so it first
                // leaves search mode.
                onBackPressed()
            }
        }
    }

    private var textChangedListener = object : TextWatcher{
        override fun afterTextChanged(s: Editable?) {

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            adapter.filter(s.toString())
        }

    }


    /**
     * Requires onCreate to have run, since adapter is lateinit and created there; arrAudio and
     * adapter.arrCopy are both refilled with the same items before notifyDataSetChanged redraws
     * the list.
     */
    fun setData(arr: ArrayList<AudioModel>) {
        Log.e("NONAME", "GALLERY_SET_DATA")
        arrAudio.clear()
        arrAudio.addAll(arr)
        adapter.arrCopy.clear()
        adapter.arrCopy.addAll(arr)
        adapter.notifyDataSetChanged()
    }
}
