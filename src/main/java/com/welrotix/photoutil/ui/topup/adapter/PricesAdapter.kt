/*
 * Binds each price package to an item_prices row: gold, price, purchase limit, a derived
 * uses-and-average-price line, an optional struck-through original price and a highlight for the
 * selected row. Selection is single: a tap stores the row's position in selectPosition and rebinds
 * every row, so only the matching row gets the yellow card. onceGold is the gold consumed per use.
 */
package com.welrotix.photoutil.ui.topup.adapter

import android.graphics.Paint
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welrotix.photoutil.R
import com.welrotix.photoutil.ui.topup.bean.PricesBean

class PricesAdapter(
    private val onceGold: Int?
) : BaseQuickAdapter<PricesBean.PricesBeanItem, BaseViewHolder>(R.layout.item_prices) {
    /**
     * Starts at 0, so the first row is highlighted before any tap.
     */
    var selectPosition = 0
    override fun convert(holder: BaseViewHolder, item: PricesBean.PricesBeanItem) {
        holder.getView<TextView>(R.id.tvGold).text = item.gold.toString()
        holder.getView<TextView>(R.id.tvPrice).text = "¥" + item.money
        holder.getView<TextView>(R.id.tvCount).text = "(限${item.limitCount}份)"

        // How many uses the package's gold covers, and the average price per use
        var useCount = 0
        var pricePerUse: Float
        try {
            // Example: money "30", gold 300, onceGold 10 gives 0.1 per gold, 30 uses and 1.0 per
            // use. A null field or unparseable money throws before useCount is set, so both values
            // show as 0.
            val moneyPerGold: Float = item.money!!.toFloat() / item.gold!!.toFloat()
            useCount = (item.gold!!.toFloat() / onceGold!!.toFloat()).toInt()
            pricePerUse = moneyPerGold * onceGold!!
        } catch (e: Exception) {
            e.printStackTrace()
            pricePerUse = 0.0f
        }
        holder.getView<TextView>(R.id.tvDesc).text = "可使用" + useCount + "次，平均" + pricePerUse + "元/次"
        // The original price is shown only when present and textually different from money, so
        // "30" and "30.00" count as different.
        if (item.original.isNullOrEmpty()) {
            holder.getView<TextView>(R.id.tvOldPrice).visibility = View.GONE
        } else {
            if (item.original != item.money) {
                holder.getView<TextView>(R.id.tvOldPrice).visibility = View.VISIBLE
                holder.getView<TextView>(R.id.tvOldPrice).text = "¥" + item.original
                holder.getView<TextView>(R.id.tvOldPrice).paint.apply { flags = flags or Paint.STRIKE_THRU_TEXT_FLAG }
            } else {
                holder.getView<TextView>(R.id.tvOldPrice).visibility = View.GONE

            }
        }
        // The limit label is hidden when limitCount is null or 0, though its text was already set
        // above.
        if(item.limitCount!=null){
            if(item.limitCount == 0){
                holder.getView<TextView>(R.id.tvCount).visibility = View.GONE
            }else{
                holder.getView<TextView>(R.id.tvCount).visibility = View.VISIBLE
            }
        }else{
            holder.getView<TextView>(R.id.tvCount).visibility = View.GONE
        }

        // The position is read at tap time, and a full rebind clears the previous row's highlight.
        holder.getView<View>(R.id.constraintLayout).setOnClickListener {
            selectPosition = holder.layoutPosition
            notifyDataSetChanged()
        }
        // Both branches set a background so a recycled view never keeps a stale highlight.
        if (holder.adapterPosition == selectPosition) {
            holder.getView<View>(R.id.constraintLayout)
                .setBackgroundResource(R.drawable.card_btn_yellow_10dp)
        } else {
            holder.getView<View>(R.id.constraintLayout).setBackgroundResource(R.drawable.card_btn_10dp)
        }
    }

}
