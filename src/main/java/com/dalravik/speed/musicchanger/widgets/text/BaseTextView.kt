/*
 * Base class for text views with a custom typeface. Every constructor ends by calling the abstract
 * setTypeFace, so the font is applied whichever constructor inflation or code uses.
 */
package com.dalravik.speed.musicchanger.widgets.text

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

abstract class BaseTextView : TextView {
    constructor(context: Context): super(context) {
        setTypeFace(context)
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        setTypeFace(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        setTypeFace(context)
    }

    /**
     * This runs during superclass construction, before subclass properties exist, so
     * implementations should rely only on the context argument.
     */
    abstract fun setTypeFace(context: Context)
}
