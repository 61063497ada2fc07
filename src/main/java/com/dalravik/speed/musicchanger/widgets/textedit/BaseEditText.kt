/*
 * Base class for edit fields with a custom typeface. Every constructor calls the abstract
 * setCustomTypeFace last, so the font applies however the field is created.
 */
package com.dalravik.speed.musicchanger.widgets.textedit

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

abstract class BaseEditText : EditText {
    constructor(context: Context) : super(context) {
        setCustomTypeFace(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setCustomTypeFace(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int)
            : super(context, attrs, defStyle) {
        setCustomTypeFace(context)
    }

    /**
     * This is called while EditText is still constructing, so overrides must use only the context
     * passed in, not subclass fields.
     */
    abstract fun setCustomTypeFace(context: Context)
}
