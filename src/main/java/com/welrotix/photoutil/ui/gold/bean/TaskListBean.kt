/*
 * Models a list of task records as an ArrayList subclass whose items hold only nullable fields for
 * day, progress, reward, status and owner.
 */
package com.welrotix.photoutil.ui.gold.bean

class TaskListBean : ArrayList<TaskListBean.GoldBeanItem>(){
    data class GoldBeanItem(
        var day: String?,
        var dayCompleted: Int?,
        var gold: Int?,
        var icon: String?,
        var remark: String?,
        var status: Int?,
        var taskId: Int?,
        var taskName: String?,
        var type: Int?,
        var userId: Int?
    )
}
