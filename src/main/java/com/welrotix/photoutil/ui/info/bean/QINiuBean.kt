package com.welrotix.photoutil.ui.info.bean

import java.util.ArrayList

/**
 * A list type rather than a wrapper object, so a bare JSON array of items maps onto it directly.
 */
class QINiuBean : ArrayList<QINiuBean.QINiuBeanItem>() {
    override fun contains(element: QINiuBeanItem): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: QINiuBeanItem): Int {
        return super.indexOf(element)
    }


    override fun lastIndexOf(element: QINiuBeanItem): Int {
        return super.lastIndexOf(element)
    }


    override fun remove(element: QINiuBeanItem): Boolean {
        return super.remove(element)
    }


    override fun removeAt(index: Int): QINiuBeanItem {
        return super.removeAt(index)
    }

    /**
     * Equality is by fileKey and token, so contains, indexOf and remove match an item with the
     * same two values.
     */
    data class QINiuBeanItem(
        var fileKey: String?,
        var token: String?
    )
}
