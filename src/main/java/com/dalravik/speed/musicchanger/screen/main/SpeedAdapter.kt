/*
 * Lists selectable audio rows from arrayModel, drawing each with a checked or unchecked background
 * from its isChoose flag. A tap, a long press and the ringtone icon each pass the row's current
 * position and path to CallBack. setChooseAudio flips one flag and rebinds that row, and
 * removeItem drops a model from both arrayModel and arrCopy. filter and resetDefaultData rebuild
 * arrayModel in place from arrCopy, which the caller must fill first.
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
import kotlinx.android.synthetic.main.item_speed_audio.view.*
import java.util.Locale

class SpeedAdapter(
    var context: Context, var arrayModel: ArrayList<AudioModel>,
    var listener: CallBack
) : RecyclerView.Adapter<SpeedAdapter.SpeedViewHolder>() {
    // Full list that filtering and resetting restore from
    var arrCopy = ArrayList<AudioModel>()

    interface CallBack {
        fun onItemClick(position: Int, path: String)
        fun onLongItemClick(position: Int, path: String)
        fun onRingToneClick(position: Int, path: String)
    }

    inner class SpeedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpeedViewHolder {
        return SpeedViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_speed_audio, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return arrayModel.size
    }

    override fun onBindViewHolder(holder: SpeedViewHolder, position: Int) {
        val p = holder.adapterPosition
        // p is used only to fetch the model; the listeners below do not capture it.
        val audioModel = arrayModel[p]
        holder.itemView.run {
            txt_name.text = audioModel.nameFile
            txt_name.isSelected = true
            txt_duration_value.text = audioModel.duration
            txt_path.text = audioModel.path
            // setChooseAudio's notifyItemChanged brings the row back here, so this branch is what
            // redraws a toggled selection.
            if (audioModel.isChoose) {
                item_audio.background = this@SpeedAdapter.context.resources.getDrawable(R.drawable.bg_check_item)
            } else {
                item_audio.background = this@SpeedAdapter.context.resources.getDrawable(R.drawable.bg_uncheck_item)
            }

            Glide.with(this@SpeedAdapter.context).load(audioModel.bitmap).error(R.drawable.ic_launcher)
                .into(img_audio_thumb)

            // The listeners read the row's position when tapped: rows below a removed one are not
            // bound again.
            holder.itemView.setOnClickListener {
                listener.onItemClick(holder.adapterPosition, audioModel.path)
            }

            holder.itemView.setOnLongClickListener {
                listener.onLongItemClick(holder.adapterPosition, audioModel.path)
                // Returning true consumes the long press, so no click fires after it.
                true
            }

            img_ringtone.setOnClickListener {
                listener.onRingToneClick(holder.adapterPosition, audioModel.path)
            }
        }

    }

    /**
     * Flips isChoose for an in-range position of arrayModel and returns the new value, so an
     * unselected row returns true.
     */
    fun setChooseAudio(position: Int): Boolean {
        arrayModel[position].isChoose = !arrayModel[position].isChoose
        notifyItemChanged(position)
        return arrayModel[position].isChoose
    }

    /**
     * Removes the row from the visible list and from arrCopy, so a later filter or reset does not
     * bring it back.
     */
    fun removeItem(position: Int) {
        // removeAt returns the removed model, and AudioModel keeps the default equals, so arrCopy
        // drops that same instance at its first match.
        arrCopy.remove(arrayModel.removeAt(position))
        notifyItemRemoved(position)
    }

    /**
     * Null text only logs, empty text restores arrCopy, and any other text keeps the entries whose
     * nameFile contains it ignoring case. isChoose flags survive filtering, so filtered rows keep
     * their background.
     */
    fun filter(text: String?) {
        if (text != null) {
            if (text.isEmpty()) {
                arrayModel.clear()
                arrayModel.addAll(arrCopy)
            } else {
                val filteredList: ArrayList<AudioModel> = arrayListOf()
                for (audioModel in arrCopy) {
                    val valueKey = text.lowercase(Locale.getDefault())
                    if (audioModel.nameFile.lowercase(Locale.getDefault()).contains(valueKey)) {
                        filteredList.add(audioModel)
                    }
                }
                arrayModel.clear()
                arrayModel.addAll(filteredList)
                Log.e("NONAME", "SEARCH_SIZE" + arrayModel.size)
            }
            // A full refresh, since the list's size and order can both change.
            notifyDataSetChanged()
        } else {
            Log.e("NONAME", "Null")
        }
    }

    /**
     * Restores the full list, which may differ in size from the shown one, so every row is
     * refreshed; then clears selections, notifying rows that were selected; index follows the
     * restored order.
     */
    fun resetDefaultData() {
        arrayModel.clear()
        arrayModel.addAll(arrCopy)
        notifyDataSetChanged()
        var index = 0
        for (audioModel in arrayModel) {
            if (audioModel.isChoose) {
                audioModel.isChoose = false
                notifyItemChanged(index)
            }
            index++
        }
    }
}
