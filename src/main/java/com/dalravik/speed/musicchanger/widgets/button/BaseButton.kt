/*
 * Base for buttons that set their own typeface: each of the three view constructors calls the
 * abstract setCustomTypeFace right after Button is built, so the subclass chooses the font.
 */
package com.dalravik.speed.musicchanger.widgets.button

import android.content.Context
import android.util.AttributeSet
import android.widget.Button

abstract class BaseButton : Button {
    constructor(context: Context) : super(context) {
        setCustomTypeFace(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setCustomTypeFace(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        setCustomTypeFace(context)
    }

    abstract fun setCustomTypeFace(context: Context)
}
