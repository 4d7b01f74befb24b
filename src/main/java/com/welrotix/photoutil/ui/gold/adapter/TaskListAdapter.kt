/*
 * Binds task rows with an icon, a name and the gold reward, and sets the action button's label and
 * enabled state from the task's type and status. The host gets button taps through the lambda
 * registered with setTaskGetClickListener, which receives the row's position and item.
 */
package com.welrotix.photoutil.ui.gold.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.welrotix.photoutil.R
import com.welrotix.photoutil.ui.gold.bean.TaskListBean

/**
 * 任务中心
 */
class TaskListAdapter :
    BaseQuickAdapter<TaskListBean.GoldBeanItem, BaseViewHolder>(R.layout.item_task) {

    /**
     * Stays uninitialized until setTaskGetClickListener runs, and taps before then are ignored.
     */
    private lateinit var taskGetClickListener: (Int, TaskListBean.GoldBeanItem?) -> Unit


    fun setTaskGetClickListener(listener: (Int, TaskListBean.GoldBeanItem?) -> Unit) {
        this.taskGetClickListener = listener
    }

    override fun convert(holder: BaseViewHolder, item: TaskListBean.GoldBeanItem) {
        holder.getView<SimpleDraweeView>(R.id.ivIcon).setImageURI(item?.icon)
        holder.getView<TextView>(R.id.tvTitle).text = item?.taskName
        val tvContent = holder.getView<TextView>(com.zh.mvvmcore.R.id.tvContent)
        tvContent.text = "+${item?.gold}金币"

        val tvBtn = holder.getView<TextView>(R.id.tvGetBtn)
        // A recycled row may have been disabled for a claimed task.
        tvBtn.isEnabled = true

        // Types 1 to 4 share one set of labels and type 5 uses another. Status 0 prompts the
        // action, 1 offers to claim, and 2 marks the task claimed and disables the button.
        when (item?.type) {
            1,2,3,4 -> {
                // 分享
                when (item!!.status) {
                    0 -> tvBtn.text = "去分享"
                    1 -> tvBtn.text = "领取"
                    2 -> {
                        tvBtn.text = "已领取"
                        tvBtn.isEnabled = false
                    }
                }
            }
            5 -> {
                // 好评
                when (item!!.status) {
                    0 -> tvBtn.text = "去填写"
                    1 -> tvBtn.text = "领取"
                    2 -> {
                        tvBtn.text = "已领取"
                        tvBtn.isEnabled = false
                    }
                }
                // Replaces the reward text set above, for type 5 only.
                tvContent.text = "应用商店五星好评+${item.gold}"
            }
        }

        tvBtn.setOnClickListener {
            if (this::taskGetClickListener.isInitialized) {
                // layoutPosition is read when the tap happens, so it reflects the row's current
                // place rather than its place at bind time.
                taskGetClickListener(holder.layoutPosition, item)
            }
        }
        // The row itself is enabled only for claimed tasks.
        holder.itemView.isEnabled = item?.status == 2
    }
}
