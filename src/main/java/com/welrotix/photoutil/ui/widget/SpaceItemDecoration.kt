package com.welrotix.photoutil.ui.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Half the gap on each side of every item, so neighbours end up horizontal/vertical apart.
 */
class SpaceItemDecoration(private val horizontal: Int, private val vertical: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Integer halving: an odd gap such as 5 gives 2 per side, so neighbours end 4 apart. The
        // outer edges get the half gap too.
        outRect.set(horizontal / 2, vertical / 2, horizontal / 2, vertical / 2)
    }
}
