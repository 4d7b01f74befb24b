/*
 * Shows a paged list of earlier photos and opens a detail screen for the one tapped. initData
 * attaches the adapter to the RecyclerView, turns on load-more and asks for the first page as a
 * refresh. Each later scroll-triggered load asks the view model for its next page. The view model
 * is scoped to the activity, so the tapped item and the isRemove flag are shared with the detail
 * screen.
 */
package com.welrotix.photoutil.ui.photo

import android.view.LayoutInflater
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.welrotix.photoutil.R
import com.welrotix.photoutil.ui.photo.adapter.BeforeListAdapter
import com.zh.mvvmcore.StatusBarMode
import com.zh.mvvmcore.base.BaseVMFragment
import kotlinx.android.synthetic.main.before_photo.*
import kotlinx.coroutines.launch
import me.yokeyword.fragmentation.ISupportFragment

class BeforePhoto:BaseVMFragment<BeforePhotoViewModel>() {
    val adapter by lazy { BeforeListAdapter() }
    override fun initView() {
        // The tapped item is stored in the shared view model before the detail fragment is pushed,
        // so that screen can read which photo to show.
        adapter.imageItemClickListener = {
            mViewModel.selectItem.value = it
            start(PhotoViewForBefore())
        }
    }

    override fun initData() {
        initAdapter()
        adapter.loadMoreModule.isEnableLoadMore = true
        adapter.loadMoreModule.setOnLoadMoreListener {
            // A load-more call is not a refresh, so it requests the page after the last one that
            // loaded successfully.
            imgBefore()
        }
        imgBefore(true)
    }
    private fun imgBefore(isRefresh:Boolean = false){
        lifecycleScope.launch {
            val response = mViewModel.imgBefore(isRefresh)
            if(response.success){
                response.data?.let{
                    if (isRefresh) {
                        // Old rows are cleared before the fresh first page is appended, so a
                        // reload does not duplicate entries.
                        adapter.clearData_n()
                    }
                    if (it.list.isNullOrEmpty()){
                        val emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.list_empty, null)
                        emptyView.findViewById<TextView>(com.zh.mvvmcore.R.id.tvContent).text = "暂无历史照片"
                        adapter.setEmptyView(emptyView)
                    }
                    adapter.addData_n(it.list.orEmpty())
                    // The rows held are compared with the server's total: 20 rows of 45 keeps
                    // load-more open, while 45 of 45 ends it. The !! throws if total is null.
                    if (adapter.data.size < it.total!!) {
                        adapter.loadMoreModule.loadMoreComplete()
                    } else {
                        adapter.loadMoreModule.loadMoreEnd()
                    }
                }
            }else {
                // After a failed call the page index has not moved, so the next load-more asks for
                // the same page again.
                adapter.loadMoreModule.loadMoreFail()
            }
        }
    }

    override fun startObserve() {
        mViewModel.isRemove.observe(this){
            // A photo was deleted on PhotoViewForBefore: reload so it leaves the list (once per delete).
            if (it) {
                mViewModel.isRemove.value = false
                imgBefore(true)
            }
        }
    }
    /**
     * 初始化adapter
     */
    private fun initAdapter() {
        rvBeforeList.layoutManager = LinearLayoutManager(requireContext())
        rvBeforeList.adapter = adapter
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        StatusBarMode(requireActivity(),true)
    }

    override fun initVM(): BeforePhotoViewModel {
        // The view model is taken from the activity, so other fragments in that activity get this
        // same instance and its LiveData.
        return activityViewModels<BeforePhotoViewModel>().value
    }

    override fun layoutId(): Int {
       return R.layout.before_photo
    }


}
