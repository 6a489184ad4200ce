/*
 * Shows an age picker at 80% of the screen width with no enter or exit animation. A KFSJLFMSL
 * wheel lists the ages, scrolling updates currentAge, and the sure button reports it to the
 * listener before closing.
 */
package com.calrinix.skemsggs.houdoanmsnmg.daowksg

import android.content.Context
import android.widget.TextView
import com.doaks.amensmg.BaseDialog
import com.calrinix.skemsggs.houdoanmsnmg.vieajeksg.KFSJLFMSL
import com.zs.tool.stytem.R

class AgeSelectDialog(context: Context) : BaseDialog(context) {

    var tcontext: Context? = context

    var listener: OnSelectQuitListener? = null

    /**
     * Each entry must parse as an Int, because onSelected converts it with toInt.
     */
    private var dataList : List<String> = mutableListOf<String>("5","70")

    /**
     * Matches the first entry, so confirming without scrolling reports 5.
     */
    private var currentAge = 5

    override fun getContentViewId(): Int {
        return R.layout.dialog_age_select
    }

    override fun init() {
        findViewById<KFSJLFMSL>(R.id.scroll_age_select_age).setItems(dataList)

        findViewById<KFSJLFMSL>(R.id.scroll_age_select_age).setOnWheelViewListener(object : KFSJLFMSL.OnWheelViewListener() {
            override fun onSelected(selectedIndex: Int, item: String) {
                currentAge = item.toInt()
            }
        })

        findViewById<TextView>(R.id.tv_age_select_sure).setOnClickListener {
            listener?.sure(currentAge)
            dismiss()
        }
        // Closes without calling the listener, so the scrolled age is not reported.
        findViewById<TextView>(R.id.tv_age_select_cancel).setOnClickListener {
            dismiss()
        }
    }

    /**
     * position is a list index: 0 for "5", 1 for "70".
     */
    fun setSelection(position: Int) {
        findViewById<KFSJLFMSL>(R.id.scroll_age_select_age).setSelection(position)
    }

    fun setOnSelectButtonListener(onSelectQuitListener: OnSelectQuitListener?) {
        listener = onSelectQuitListener
    }

    interface OnSelectQuitListener {
        fun sure(age: Int)
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }

    override fun setEnterAnim(): Nothing? {
        return null
    }

    override fun setExitAnim(): Nothing? {
        return null
    }
}
