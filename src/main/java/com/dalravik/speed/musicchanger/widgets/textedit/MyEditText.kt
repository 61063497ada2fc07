/*
 * Editable text field with the same regular font as TextViewRegular. The font is applied through
 * BaseEditText's constructor callback.
 */
package com.dalravik.speed.musicchanger.widgets.textedit

import android.content.Context
import android.util.AttributeSet
import com.dalravik.speed.musicchanger.utils.FontCache

class MyEditText : BaseEditText {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int)
            : super(context, attrs, defStyle)

    override fun setCustomTypeFace(context: Context) {
        // FontCache loads the font by this file name, which is shared with TextViewRegular so
        // input and labels match.
        typeface = FontCache.getTypeface("UTM Neo Sans Intel_0.ttf", context)
    }

}
