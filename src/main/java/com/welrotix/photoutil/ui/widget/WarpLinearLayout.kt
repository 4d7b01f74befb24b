package com.welrotix.photoutil.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

/**
 * Lays children out left to right and starts a new line when the next one does not fit.
 */
class WarpLinearLayout(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Children must be measured before place() reads their measuredWidth.
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // Width is the spec's size whatever its mode. Height is what the lines need, bounded by
        // the spec.
        setMeasuredDimension(width, resolveSize(place(width, false), heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Layout repeats the measuring walk with the final width, so lines break where measurement
        // assumed.
        place(r - l, true)
    }

    /**
     * Walks the children line by line, laying them out when asked, and returns the height used.
     */
    private fun place(width: Int, layout: Boolean): Int {
        var x = paddingLeft
        var y = paddingTop
        var lineHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // GONE children take no space and never cause a wrap.
            if (child.visibility == GONE) continue
            // The x > paddingLeft test keeps the first child of a line from wrapping. A child
            // wider than the row sits alone on its line.
            if (x > paddingLeft && x + child.measuredWidth > width - paddingRight) {
                x = paddingLeft
                y += lineHeight
                lineHeight = 0
            }
            if (layout) child.layout(x, y, x + child.measuredWidth, y + child.measuredHeight)
            x += child.measuredWidth
            lineHeight = maxOf(lineHeight, child.measuredHeight)
        }
        return y + lineHeight + paddingBottom
    }
}
