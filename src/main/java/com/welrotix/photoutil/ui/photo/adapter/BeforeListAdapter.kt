/*
 * Shows a paginated photo history as a timeline with one row per calendar day. Each row has a
 * relative or absolute date label and a wrapping layout of clickable thumbnails. Every load goes
 * through addData_n, which merges the new items with the current ones and rebuilds ImageTimeLine.
 * Row positions index ImageTimeLine, not data, so the two must be rebuilt together.
 */
package com.welrotix.photoutil.ui.photo.adapter

import android.view.LayoutInflater
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.welrotix.photoutil.R
import com.welrotix.photoutil.ui.photo.bean.BeforeListBean
import com.welrotix.photoutil.ui.widget.WarpLinearLayout
import java.text.SimpleDateFormat
import java.util.Date

class BeforeListAdapter() :
    BaseQuickAdapter<BeforeListBean.item, BaseViewHolder>(R.layout.item_before_photo_timeline),
    LoadMoreModule {

    lateinit var imageItemClickListener: ((item: BeforeListBean.item) -> Unit)
    var imageTimeLine = ImageTimeLine()

    /**
     * The merged list must be built before clearData_n runs, because that call empties data.
     */
    fun addData_n(newData: Collection<BeforeListBean.item>) {
        val all = data + newData
        clearData_n()
        data.addAll(all)
        // Only adjacent items with the same day share a group. Items dated day A, day B, then day
        // A again give three groups.
        imageTimeLine = formatDate(all)
        notifyDataSetChanged()
    }

    fun clearData_n() {
        data.clear()
        imageTimeLine.clear()
    }

    /**
     * One row per date group but the last. The load-more slot after these rows falls within data,
     * so the adapter binds it as a row too, and that row shows the last group.
     */
    override fun getDefItemCount(): Int {
        return (imageTimeLine.size - 1)
    }

    override fun convert(holder: BaseViewHolder, item: BeforeListBean.item) {
        val nowYear =
            SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis()).split("-")[0]
        val nowMonth =
            SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis()).split("-")[1]
        val nowDay = SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis()).split("-")[2]
        // The item argument is never used. A row's content comes from the group at its position,
        // split from the group's yyyy-MM-dd string.
        val itemYear = imageTimeLine[holder.adapterPosition].time.split("-")[0]
        val itemMonth = imageTimeLine[holder.adapterPosition].time.split("-")[1]
        val itemDay = imageTimeLine[holder.adapterPosition].time.split("-")[2]

        // Yesterday may lie in the previous month or year, so it is matched by its whole date.
        if (imageTimeLine[holder.adapterPosition].time == SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis() - 24 * 3600 * 1000L)) {
            holder.getView<TextView>(R.id.tvTimeLine).text = "昨天"
        } else when (nowYear) {
            itemYear -> {
                when (nowMonth) {
                    itemMonth -> {
                        // toInt can throw on malformed day parts. The exception is only printed,
                        // and the label is left unset for that bind.
                        try {
                            if (nowDay == itemDay) {
                                holder.getView<TextView>(R.id.tvTimeLine).text = "今天"
                            } else if (nowDay.toInt() == itemDay.toInt() + 1) {
                                holder.getView<TextView>(R.id.tvTimeLine).text = "昨天"
                            } else {
                                holder.getView<TextView>(R.id.tvTimeLine).text =
                                    "${itemMonth}月${itemDay}日"
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    else -> {
                        holder.getView<TextView>(R.id.tvTimeLine).text = "${itemMonth}月${itemDay}日"
                    }
                }
            }
            else -> {
                holder.getView<TextView>(R.id.tvTimeLine).text = "${itemYear}年${itemMonth}月${itemDay}日"
            }
        }

        val warpLinearLayout = holder.getView<WarpLinearLayout>(R.id.wlImages)
        // Recycled holders still carry the images of a previous group
        warpLinearLayout.removeAllViews()
        imageTimeLine[holder.adapterPosition].beforeItem.forEach { photo ->
            val itemPhotoImage = LayoutInflater.from(context).inflate(R.layout.item_before_photo_image,
                    null)
            // The listener is lateinit, so clicks made before it is assigned are ignored rather
            // than throwing.
            itemPhotoImage.setOnClickListener {
                if (::imageItemClickListener.isInitialized) {
                    imageItemClickListener.invoke(photo)
                }
            }
            itemPhotoImage.findViewById<SimpleDraweeView>(R.id.ivImage).setImageURI(photo.processUrl)

            warpLinearLayout.addView(itemPhotoImage)
        }
    }

    /**
     * Converts processTime, taken as epoch milliseconds, into a local yyyy-MM-dd string. Each item
     * then either joins the last group or starts a new one.
     */
    private fun formatDate(items: List<BeforeListBean.item>): ImageTimeLine {
        if (items.isEmpty()) {
            return ImageTimeLine()
        }

        val resList = ImageTimeLine()
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        try {
            for (i in items.indices) {
                // A null or non-numeric processTime throws here. The catch below then returns only
                // the groups built before that item.
                val millis = items[i].processTime!!.toLong()
                val timeLine = sdf.format(Date(millis))
                if (i == 0) {
                    resList.add(ImageTimeLine.Item(timeLine, arrayListOf(items[i])))
                } else {
                    // The item is compared only with the newest group, so the input order decides
                    // the grouping.
                    if (resList[resList.size - 1].time == sdf.format(Date(millis))) {
                        resList[resList.size - 1].beforeItem.add(items[i])
                    } else {
                        resList.add(ImageTimeLine.Item(timeLine, arrayListOf(items[i])))
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return resList
    }

    /**
     * An ordered list of day groups. Each Item pairs a yyyy-MM-dd string with the photos of that
     * day, in input order.
     */
    class ImageTimeLine : ArrayList<ImageTimeLine.Item>() {

        data class Item(val time: String, val beforeItem: ArrayList<BeforeListBean.item>)
    }
}
