package com.doaks.amensmg

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.view.WindowManager

/**
 * Base dialog: sets the content view and width (screen width x setWidthScale()) on first show,
 * then calls init(). Views exist only from then on.
 */
abstract class BaseDialog(context: Context) : Dialog(context) {

    abstract fun getContentViewId(): Int

    abstract fun init()

    open fun setWidthScale(): Float = 0.8f

    /** Window animation style applied on show, or null. */
    open fun setEnterAnim(): Int? = null

    /** Window animation style applied on dismiss, or null. */
    open fun setExitAnim(): Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(getContentViewId())
        window?.let { w ->
            w.setLayout(
                (context.resources.displayMetrics.widthPixels * setWidthScale()).toInt(),
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            setEnterAnim()?.let { w.setWindowAnimations(it) }
        }
        init()
    }

    override fun dismiss() {
        setExitAnim()?.let { window?.setWindowAnimations(it) }
        super.dismiss()
    }
}
