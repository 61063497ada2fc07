/*
 * TextView with the bold font. Its constructors only forward to BaseTextView, which calls
 * setTypeFace during construction.
 */
package com.dalravik.speed.musicchanger.widgets.text

import android.content.Context
import android.util.AttributeSet
import com.dalravik.speed.musicchanger.utils.FontCache

class TextViewBold : BaseTextView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    override fun setTypeFace(context: Context) {
        // The font is looked up through FontCache by file name, so this string must match the font
        // file exactly.
        typeface = FontCache.getTypeface("UTM Neo Sans IntelBold_0.ttf", context)
    }
}
