/*
 * Swipe handling for the audio list: this callback reports finished left or right swipes to a
 * RecyclerItemTouchHelperListener and hands each draw and reset step for the row's item_audio
 * layout to the default ItemTouchUIUtil. While a row moves, the sign of dX decides whether
 * img_delete or img_play shows beneath it. Select, draw and clear act on the same inner layout, so
 * the translation set in onChildDraw is the one clearView removes.
 */
package com.dalravik.speed.musicchanger.screen.main

import android.content.Context
import android.graphics.Canvas
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.dalravik.speed.musicchanger.R

/**
 * Swipe callback that moves only the item_audio layout inside each row, not the whole item view,
 * so the icons around it stay put. Every view-holder callback looks up the row's item_audio, so
 * attach it only to SpeedAdapter's list.
 */
class SpeedTouchHelper(
    var context: Context,
    dragDirs: Int,
    swipeDirs: Int,
    private val listener: RecyclerItemTouchHelperListener
) : ItemTouchHelper.SimpleCallback(dragDirs, swipeDirs) {

    /**
     * Accepts every target without touching adapter data; whether a drag starts at all depends on
     * the dragDirs given to the constructor.
     */
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // Only LEFT and RIGHT reach the listener; any other direction value falls through the when
        // and is dropped.
        when (direction) {
            ItemTouchHelper.LEFT -> listener.onSwipedLeft(viewHolder, direction, viewHolder.adapterPosition)
            ItemTouchHelper.RIGHT -> listener.onSwipedRight(viewHolder, direction, viewHolder.adapterPosition)
        }
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // ItemTouchHelper passes null when the held row is released, so there is no layout to mark
        // as selected.
        if (viewHolder != null) {
            val layout = viewHolder.itemView.findViewById<ConstraintLayout>(R.id.item_audio)
            getDefaultUIUtil().onSelected(layout)
        }
    }

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int, isCurrentlyActive: Boolean
    ) {
        val layout = viewHolder.itemView.findViewById<ConstraintLayout>(
                R.id.item_audio)
        // Passing the inner layout instead of itemView makes the util translate only that layout
        // by dX, leaving the icons behind it in place.
        getDefaultUIUtil().onDraw(c, recyclerView, layout, dX, dY, actionState, isCurrentlyActive)
    }

    override fun onChildDrawOver(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        val layout = viewHolder.itemView.findViewById<ConstraintLayout>(
                R.id.item_audio)
        // Negative dX means the layout has moved left, e.g. dX = -120f shows img_delete; dX = 0 at
        // rest falls to the else branch and shows img_play.
        if (dX < 0) {
            viewHolder.itemView.findViewById<AppCompatImageView>(R.id.img_delete).visibility = View.VISIBLE
            viewHolder.itemView.findViewById<AppCompatImageView>(R.id.img_play).visibility = View.GONE
        } else {
            viewHolder.itemView.findViewById<AppCompatImageView>(R.id.img_delete).visibility = View.GONE
            viewHolder.itemView.findViewById<AppCompatImageView>(R.id.img_play).visibility = View.VISIBLE
        }

        getDefaultUIUtil().onDrawOver(c, recyclerView, layout, dX, dY, actionState, isCurrentlyActive)
    }


    interface RecyclerItemTouchHelperListener {
        fun onSwipedLeft(viewHolder: RecyclerView.ViewHolder, direction: Int, position: Int)
        fun onSwipedRight(viewHolder: RecyclerView.ViewHolder, direction: Int, position: Int)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        val layout = viewHolder.itemView.findViewById<ConstraintLayout>(
                R.id.item_audio)
        // Resets the translation applied to the inner layout; without it a recycled row could stay
        // offset.
        getDefaultUIUtil().clearView(layout)
    }

}
