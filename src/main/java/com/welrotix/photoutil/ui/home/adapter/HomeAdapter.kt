/*
 * Fills one hot-case card per row with the poster's avatar and name, the before and after images
 * of its process, comment and like counts, a description led by a clickable type tag, the like
 * state and a relative date. convert runs for each bound row; it reads nullable fields through
 * safe calls and writes straight into the holder's views. Taps on the like area go to
 * likeClickListener, which the owner must assign before any tap has an effect. The date text comes
 * from comparing the formatted parts of the current time and the process time.
 */
package com.welrotix.photoutil.ui.home.adapter

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.welrotix.photoutil.R
import com.welrotix.photoutil.ui.home.bean.HomeBean
import com.welrotix.photoutil.utils.ZLog
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Binds one hot-case card per item; null fields show as "null" or empty text.
 */
class HomeAdapter : BaseQuickAdapter<HomeBean.HotCase, BaseViewHolder>(R.layout.item_home_hot) {

    /**
     * Shared by every convert call; the output is split on "-" into year, month and day strings,
     * so the pattern must keep that order and separator.
     */
    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")

     /**
      * Set by the owner and given the row's layout position and item; while unassigned, like taps
      * are ignored.
      */
     lateinit var likeClickListener: (Int, HomeBean.HotCase) -> Unit

    override fun convert(holder: BaseViewHolder, item: HomeBean.HotCase) {

        holder.getView<SimpleDraweeView>(R.id.sdAvatar). setImageURI(item?.headimgurl)

        holder.getView<TextView>(R.id.tvName).setText(item?.nickname)
        holder.getView<SimpleDraweeView>(R.id.sdLeft) .setImageURI(item?.process?.sourceUrl)
        holder.getView<SimpleDraweeView>(R.id.sdRight).setImageURI(item?.process?.processUrl)
        holder.getView<TextView>(R.id.tvComment).setText(item?.comment.toString())
        holder.getView<TextView>(R.id.tvLike).setText(item?.praise.toString())
        // holder.layoutPosition is read when the tap happens, not at bind time, so it reflects
        // moves made after binding.
        holder.getView<View>(R.id.llLike).setOnClickListener {
            if(::likeClickListener.isInitialized&&item!=null){
               likeClickListener.invoke(holder.layoutPosition,item)
            }
        }
        val tvContent=holder.getView<TextView>(R.id.tvContent)
        var tag = ""
        // Type codes 1 to 4 pick a tag; any other code or a null process leaves tag empty, so the
        // span below has zero length at index 0.
        when (item?.process?.type) {
            1 -> {
                tag = "#AI超清"
            }
            2 -> {
                tag = "#黑白照上色"
            }
            3 -> {
                tag = "#照片修复"
            }
            4 -> {
                tag = "#人工修复"
            }

        }

        // With tag "#AI超清" (5 chars) and desc "x", content is "#AI超清 x"; indexOf gives 0 and
        // lastIndex 5, so only the tag is coloured and clickable.
        var content = tag + " " + item?.desc

        var spannableString = SpannableString(content)
        val firstIndex = content.indexOf(tag) //找到子字符串第一次出现的下标
        val lastIndex = firstIndex + tag.length   //当前位置加上需要截取的字符串长度
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                ZLog("点击了标签$tag")
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#6F27B1")
                ds.isUnderlineText = false
            }
        }

        spannableString.setSpan(
            clickableSpan,
            firstIndex,
            lastIndex,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // LinkMovementMethod routes touches to the ClickableSpan; without it the tag would be
        // coloured but not clickable.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance())
        tvContent.setText(spannableString)
        // Passes taps on the text outside the tag on to the row's own click handling.
        tvContent.setOnClickListener {
            holder.itemView.callOnClick()
        }
        // Rows are recycled, so both branches set the icon and the colour; a null isPraise counts
        // as not liked.
        if (item?.isPraise == true) {
            holder.getView<ImageView>(R.id.ivLike).setImageResource(R.drawable.home_like)
            holder.getView<TextView>(R.id.tvLike)
                .setTextColor(Color.parseColor("#FF3F6D"))
        } else {
            holder.getView<ImageView>(R.id.ivLike).setImageResource(R.drawable.home_like1)
            holder.getView<TextView>(R.id.tvLike).setTextColor(Color.parseColor("#999999"))
        }

        // A null processTime throws at the !! and is caught here, leaving tvDate empty.
        try {
            // Dates are compared as string parts: a different year shows year-month-day, and the
            // same year with another month shows month-day.
            val dateStr = simpleDateFormat.format(System.currentTimeMillis()).split("-")
            val yearNow = dateStr.get(0)
            val monthNow = dateStr.get(1)
            val dayNow = dateStr.get(2)
            val createdParts =
                simpleDateFormat.format(Date(item?.process?.processTime?.toLong()!!)).split("-")
            val yearCreate = createdParts.get(0)
            val monthCreate = createdParts.get(1)
            val dayCreate = createdParts.get(2)
            if (yearNow == yearCreate) {
                if (monthNow == monthCreate) {
                    try {
                        // Within the same month, equal days show the same-day label; when today's
                        // day number is exactly one more, e.g. "10" against "09" giving 10 == 9 +
                        // 1, the previous-day label; otherwise month-day.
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
            holder.getView<TextView>(R.id.tvDate).setText("")
        }

    }
}
