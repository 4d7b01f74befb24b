/*
 * Binds one sign-in reward row per day, showing the day label, the gold amount, and an icon chosen
 * by comparing signInCount with the row's adapter position. Rows start disabled, and at most one
 * row is enabled, and only while todayIsSignIn is false.
 */
package com.welrotix.photoutil.ui.gold.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welrotix.photoutil.R

class GoldListAdapter :
    BaseQuickAdapter<GoldListAdapter.SignBean, BaseViewHolder>(R.layout.item_gold) {

    data class SignBean(var day: String?, var goldValue: Int?, var signInCount: Int?, var todayIsSignIn: Boolean?)

    override fun convert(holder: BaseViewHolder, item: SignBean) {
        holder.getView<TextView>(R.id.tvDay).text = item?.day
        holder.getView<TextView>(R.id.tvValue).text = "${item?.goldValue}金币"

        /**
         * signInCount and todayIsSignIn must be non-null here, or the !! throws.
         */
        if (item?.signInCount!! <= holder.adapterPosition) {
            holder.getView<ImageView>(R.id.ivIcon).setImageResource(R.drawable.get_sign_yes)
        } else {
            holder.getView<ImageView>(R.id.ivIcon).setImageResource(R.drawable.get_sign_no)
        }
        /**
         * Reset first so a recycled row never keeps an enabled state from an earlier bind.
         */
        holder.itemView.isEnabled = false

        if (item.signInCount!! == holder.adapterPosition) {
            holder.itemView.isEnabled = !item.todayIsSignIn!!
        }

        /**
         * If signInCount is at or past the list size, no position equals it, so the last row takes
         * the enabled role instead.
         */
        if (item.signInCount!! >= data.size
            && holder.adapterPosition == data.size - 1
        ) {
            holder.itemView.isEnabled = !item.todayIsSignIn!!
            holder.getView<ImageView>(R.id.ivIcon).setImageResource(R.drawable.get_sign_yes)
        }
    }
}
