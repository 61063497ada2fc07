/*
 * TextView with the splash font. Its constructors forward to BaseTextView, which applies the font
 * by calling setTypeFace.
 */
package com.dalravik.speed.musicchanger.widgets.text

import android.content.Context
import android.util.AttributeSet
import com.dalravik.speed.musicchanger.utils.FontCache

class TextViewSplash : BaseTextView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    override fun setTypeFace(context: Context) {
        // This is the only text view here that uses a font file outside the Neo Sans family loaded
        // by its siblings.
        typeface = FontCache.getTypeface("Blacklisted.ttf", context)
    }
}
