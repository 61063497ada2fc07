/*
 * Lists audio rows from array and reports each tap's bound position and path through CallBack.
 * Filtering and resetting rebuild array in place from arrCopy, which the constructor leaves empty,
 * so the caller must fill arrCopy before either is used or the list ends up empty. Because array
 * is the caller's own list object, those rebuilds change that list too.
 */
package com.dalravik.speed.musicchanger.screen.main

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalravik.speed.musicchanger.R
import com.dalravik.speed.musicchanger.models.AudioModel
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.item_audio.view.*
import java.util.Locale

class GalleryAdapter(
    var context: Context, var array: ArrayList<AudioModel>,
    var listener: CallBack
) : RecyclerView.Adapter<GalleryAdapter.AudioHolder>() {
    // Full list that filtering and resetting restore from
    var arrCopy = ArrayList<AudioModel>()

    interface CallBack {
        fun onItemClick(position: Int, path: String)
    }

    inner class AudioHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AudioHolder {
        return AudioHolder(LayoutInflater.from(context).inflate(R.layout.item_audio, parent, false))
    }

    override fun getItemCount(): Int {
        return array.size
    }

    override fun onBindViewHolder(holder: AudioHolder, position: Int) {
        // The click listener below captures p, so it reports the position this row had at its last
        // bind.
        val p = holder.adapterPosition
        val audioModel = array[p]
        holder.itemView.run {

            // A null bitmap or a failed load shows ic_launcher instead.
            Glide.with(this@GalleryAdapter.context).load(audioModel.bitmap).error(R.drawable.ic_launcher)
                .into(img_audio_thumb)
            // Shown as, for example, "Intro - Band".
            val name = audioModel.name + " - " + audioModel.artists
            txt_name.text = name
            txt_name.isSelected = true
            txt_duration.text = audioModel.duration

            txt_path.text = audioModel.path
            txt_path.isSelected = true

            setOnClickListener {
                listener.onItemClick(p, audioModel.path)
            }
        }

    }

    /**
     * Null text only logs and leaves the list alone, and empty text restores arrCopy. Otherwise it
     * keeps the arrCopy entries whose nameFile, not name, contains the text ignoring case, so "ro"
     * keeps both "Rock.mp3" and "intro.mp3".
     */
    fun filter(text: String?) {
        if (text != null) {
            if (text.isEmpty()) {
                array.clear()
                array.addAll(arrCopy)
            } else {
                val filteredList: ArrayList<AudioModel> = arrayListOf()
                for (audioModel in arrCopy) {
                    val valueKey = text.lowercase(Locale.getDefault())
                    if (audioModel.nameFile.lowercase(Locale.getDefault()).contains(valueKey)) {
                        filteredList.add(audioModel)
                    }
                }
                array.clear()
                array.addAll(filteredList)
                Log.e("NONAME", "SEARCH_SIZE" + array.size)
            }
            // Size and order can both change, so every row is refreshed.
            notifyDataSetChanged()
        } else {
            Log.e("NONAME", "Null")
        }
    }

    /**
     * Restores the full list, which may differ in size from the shown one, so every row is
     * refreshed; then clears every selection, notifying each row whose flag was set.
     */
    fun resetDefaultData() {
        array.clear()
        array.addAll(arrCopy)
        notifyDataSetChanged()
        // index follows the loop's position in array, matching each model to the row to notify.
        var index = 0
        for (audioModel in array) {
            if (audioModel.isChoose) {
                audioModel.isChoose = false
                notifyItemChanged(index)
            }
            index++
        }
        Log.e("NONAME", "RESET " + arrCopy.size + " - " + array.size)
    }

}
