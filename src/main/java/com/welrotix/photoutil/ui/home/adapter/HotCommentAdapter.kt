/*
 * Fills one comment row per item with the commenter's avatar and name, the comment text, the like
 * count, the like state and a relative date, building them the same way as the hot-case card.
 * Implementing LoadMoreModule lets the library's load-more support be attached to this adapter.
 * Like taps go to likeClickListener once the owner has set it.
 */
package com.welrotix.photoutil.ui.home.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.welrotix.photoutil.R
import com.welrotix.photoutil.ui.home.bean.HotCommentBean
import java.text.SimpleDateFormat
import java.util.Date

class HotCommentAdapter
    : BaseQuickAdapter<HotCommentBean.item, BaseViewHolder>(R.layout.item_home_comment), LoadMoreModule {

    // Optional callback taking the layout position and the item; while unset, taps on the like
    // area do nothing.
    lateinit var likeClickListener: (Int, HotCommentBean.item) -> Unit

    private val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
    override fun convert(holder: BaseViewHolder, item: HotCommentBean.item) {

        holder.getView<SimpleDraweeView>(R.id.sdAvatar).setImageURI(item.commentHeadimgurl)
        holder.getView<TextView>(R.id.tvName).setText(item.commentNickname)
        holder.getView<TextView>(R.id.tvContent).setText(item.content)
        holder.getView<TextView>(R.id.tvLike).setText(item.praise.toString())
        // Here item is non-null, so only the initialisation of the callback is checked.
        holder.getView<View>(R.id.llLike).setOnClickListener {
            if (::likeClickListener.isInitialized) {
                likeClickListener.invoke(holder.layoutPosition, item)
            }
        }
        // isPraise is compared with true, so a null value renders the grey not-liked state.
        if (item.isPraise ==true) {
            holder.getView<ImageView>(R.id.ivLike).setImageResource(R.drawable.home_like)
            holder.getView<TextView>(R.id.tvLike)
                .setTextColor(Color.parseColor("#FF3F6D"))
        } else {
            holder.getView<ImageView>(R.id.ivLike).setImageResource(R.drawable.home_like1)
            holder.getView<TextView>(R.id.tvLike).setTextColor(Color.parseColor("#999999"))
        }
        try {
            // The current date and the comment's date are formatted with the same pattern and
            // split into parts for a string-wise comparison.
            val dateStr = simpleDateFormat.format(System.currentTimeMillis()).split("-")
            val yearNow = dateStr.get(0)
            val monthNow = dateStr.get(1)
            val dayNow = dateStr.get(2)
            // commentTime is read as epoch milliseconds; a null value throws at !! and the outer
            // catch only prints the trace, so tvDate keeps any earlier text.
            val createdParts =
                simpleDateFormat.format(Date(item.commentTime?.toLong()!!)).split("-")
            val yearCreate = createdParts.get(0)
            val monthCreate = createdParts.get(1)
            val dayCreate = createdParts.get(2)
            if (yearNow == yearCreate) {
                if (monthNow == monthCreate) {
                    try {
                        if (dayNow == dayCreate) {
                            holder.getView<TextView>(R.id.tvDate).setText("今天")
                        } else if (dayNow.toInt() == dayCreate.toInt() + 1) {
                            holder.getView<TextView>(R.id.tvDate).setText("昨天")
                        } else {
                            holder.getView<TextView>(R.id.tvDate).setText(monthCreate + "-" + dayCreate)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    holder.getView<TextView>(R.id.tvDate).setText(monthCreate + "-" + dayCreate)
                }
            } else {
                holder.getView<TextView>(R.id.tvDate).setText(yearCreate + "-" + monthCreate + "-" + dayCreate)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
