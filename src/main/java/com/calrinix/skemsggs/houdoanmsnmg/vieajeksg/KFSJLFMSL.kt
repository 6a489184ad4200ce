/*
 * Implements a three-row wheel picker on top of ScrollView. setItems fills a vertical LinearLayout
 * with fixed-height rows and adds a blank row at each end, and the scroll offset divided by the
 * row height is the selected index. When a touch is released, a 50 ms poll waits for the scroll to
 * settle and then snaps to the nearest row through select, which reports to the listener.
 * scrollToSelection applies the offset again after the next layout, because new rows are not
 * measured yet. Every scroll change recolours the rows so that only the middle one is dark.
 */
package com.calrinix.skemsggs.houdoanmsnmg.vieajeksg

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

/**
 * Wheel picker: three visible rows, the middle one is the selection. When scrolling stops it
 * snaps to the nearest item and reports it; tapping an item selects it too.
 */
class KFSJLFMSL(context: Context, attrs: AttributeSet?) : ScrollView(context, attrs) {

    open class OnWheelViewListener {
        open fun onSelected(selectedIndex: Int, item: String) {}
    }

    private val container = LinearLayout(context)
    /**
     * Row height in pixels is 50 dp, so 150 px at density 3, and the view is exactly three of
     * these tall.
     */
    private val itemHeight = (50 * resources.displayMetrics.density).toInt()
    private var items: List<String> = emptyList()
    private var selectedIndex = 0
    private var listener: OnWheelViewListener? = null

    /** Set when the scroll position must be re-applied after the next layout. */
    private var scrollPending = false
    /**
     * The scrollY seen at the previous poll; the same value on two polls 50 ms apart means the
     * scroll has stopped.
     */
    private var lastScrollY = 0

    // Polls every 50 ms until a drag or fling has stopped, then snaps.
    private val scrollCheck = object : Runnable {
        override fun run() {
            if (lastScrollY == scrollY) {
                // Picks the nearest row: at row height 150, scrollY 230 gives 1.53, which rounds
                // to 2, so item 2 is chosen, and select clamps it to the list.
                select(Math.round(scrollY.toFloat() / itemHeight))
            } else {
                lastScrollY = scrollY
                postDelayed(this, 50)
            }
        }
    }

    init {
        container.orientation = LinearLayout.VERTICAL
        isVerticalScrollBarEnabled = false
        overScrollMode = OVER_SCROLL_NEVER
        addView(container)
    }

    fun setItems(list: List<String>) {
        items = list
        container.removeAllViews()
        // A blank row above and below lets the first and last items reach the middle row.
        container.addView(createRow("", -1))
        list.forEachIndexed { i, s -> container.addView(createRow(s, i)) }
        container.addView(createRow("", -1))
        // Goes back to the first item without calling the listener; setSelection is the call that
        // notifies.
        selectedIndex = 0
        scrollToSelection()
    }

    fun setSelection(position: Int) {
        if (position !in items.indices) return
        selectedIndex = position
        scrollToSelection()
        listener?.onSelected(position, items[position])
    }

    fun setOnWheelViewListener(listener: OnWheelViewListener?) {
        this.listener = listener
    }

    private fun createRow(text: String, index: Int): TextView {
        val tv = TextView(context)
        tv.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight)
        tv.gravity = Gravity.CENTER
        tv.textSize = 18f
        tv.text = text
        if (index >= 0) tv.setOnClickListener { select(index) }
        return tv
    }

    private fun scrollToSelection() {
        // ScrollView limits scrollTo to the child's laid-out height, which is out of date right
        // after setItems, so onLayout scrolls again once the rows exist.
        scrollPending = true
        requestLayout()
        scrollTo(0, selectedIndex * itemHeight)
        refreshColors()
    }

    private fun select(index: Int) {
        if (items.isEmpty()) return
        // Unlike setSelection, an out-of-range index is clamped here rather than ignored.
        selectedIndex = index.coerceIn(0, items.size - 1)
        smoothScrollTo(0, selectedIndex * itemHeight)
        refreshColors()
        listener?.onSelected(selectedIndex, items[selectedIndex])
    }

    private fun refreshColors() {
        val middle = Math.round(scrollY.toFloat() / itemHeight)
        for (i in 0 until container.childCount) {
            // Row i + 1 of the container holds item i, so the middle row is container row middle + 1.
            (container.getChildAt(i) as TextView).setTextColor(
                if (i == middle + 1) Color.parseColor("#333333") else Color.parseColor("#BBBBBB")
            )
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height is forced to three rows whatever the parent allows. With n items the content is n
        // + 2 rows, so the largest scroll is n - 1 rows, which is just enough to bring the last
        // item to the middle.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * 3, MeasureSpec.EXACTLY))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (scrollPending) {
            scrollPending = false
            scrollTo(0, selectedIndex * itemHeight)
        }
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        refreshColors()
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val handled = super.onTouchEvent(ev)
        if (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_CANCEL) {
            lastScrollY = scrollY
            // Cancels any poll still pending, so only one loop runs per release.
            removeCallbacks(scrollCheck)
            postDelayed(scrollCheck, 50)
        }
        return handled
    }

    override fun onDetachedFromWindow() {
        // Stops the poll so it cannot snap or call the listener after the view is gone.
        removeCallbacks(scrollCheck)
        super.onDetachedFromWindow()
    }
}
