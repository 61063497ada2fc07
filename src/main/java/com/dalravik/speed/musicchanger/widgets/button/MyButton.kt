/*
 * Button whose typeface comes from a font file loaded through FontCache, applied by the hook its
 * base class calls from every constructor.
 */
package com.dalravik.speed.musicchanger.widgets.button

import android.content.Context
import android.util.AttributeSet
import com.dalravik.speed.musicchanger.utils.FontCache

class MyButton : BaseButton {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun setCustomTypeFace(context: Context) {
        typeface = FontCache.getTypeface("UTM Neo Sans IntelBold_0.ttf", context)
    }
}
