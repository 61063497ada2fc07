/*
 * TextView with the italic font. Its constructors only forward to BaseTextView, which applies the
 * font by calling setTypeFace back.
 */
package com.dalravik.speed.musicchanger.widgets.text

import android.content.Context
import android.util.AttributeSet
import com.dalravik.speed.musicchanger.utils.FontCache

class TextViewItalic : BaseTextView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    override fun setTypeFace(context: Context) {
        // FontCache resolves the typeface from this exact file name, spaces and suffix included.
        typeface = FontCache.getTypeface("UTM Neo Sans Intel_Italic_0.ttf", context)
    }
}
