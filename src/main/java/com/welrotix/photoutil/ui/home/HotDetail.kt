/*
 * Shows the detail page for the hot case held in the activity-scoped HomeViewModel: a list header
 * with the author, a tagged description, before and after images, a like counter and a relative
 * date, followed by a paged list of comments. Comment pages, posting and likes go through
 * HotDetailViewModel suspend calls started in lifecycleScope, and each result is patched straight
 * into the adapter or header views. initAdapter installs the header before any data arrives, so
 * adapter positions are one higher than indexes into adapter.data. Users who are not logged in are
 * sent to Login instead of liking or commenting.
 */
package com.welrotix.photoutil.ui.home

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.facebook.drawee.view.SimpleDraweeView
import com.welrotix.photoutil.R
import com.welrotix.photoutil.ui.home.adapter.HotCommentAdapter
import com.welrotix.photoutil.ui.home.bean.HotCommentBean
import com.welrotix.photoutil.ui.login.Login
import com.welrotix.photoutil.ui.photo.PhotoViewForApp
import com.welrotix.photoutil.ui.widget.MySwipeRefreshLayout
import com.welrotix.photoutil.utils.UserHelper
import com.welrotix.photoutil.utils.ZLog
import com.zh.mvvmcore.base.BaseVMFragment
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.android.synthetic.main.hot_detail.*
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Fragment whose own view model handles comment and like requests, while the case being shown is
 * read from the shared home view model.
 */
class HotDetail : BaseVMFragment<HotDetailViewModel>() {
    /**
     * Scoped to the activity, so hotCaseItem, userInfo and login state are the ones set by the
     * screen that opened this page.
     */
    val homeViewModel by activityViewModels<HomeViewModel>()
    override fun layoutId(): Int = R.layout.hot_detail
    override fun initVM(): HotDetailViewModel = getViewModel()
    override fun startObserve() {}
    /**
     * Re-checked on each visibility callback rather than once in initView, so the input field can
     * appear after the user comes back from Login.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        //如果用户已登录需要将评论栏加载出来
        if (homeViewModel.isLogin()) {
            etCommentContent.visibility= View.VISIBLE
            tvCommentContent.visibility= View.GONE
        }else{
            etCommentContent.visibility= View.GONE
            tvCommentContent.visibility= View.VISIBLE
        }
    }

    override fun initView() {
        swipeLayout.setOnRefreshListener {

            closeInputMethod(requireActivity())

            // Passing true makes hotComment clear the current list before adding the first page.
            hotComment(true, homeViewModel.hotCaseItem?.id?.toString())

        }
        tvSendComment.setOnClickListener {
            closeInputMethod(requireActivity())
            // Only a non-empty string is sent; spaces alone still count as content.
            val content=etCommentContent.text.toString()
            if (content.isNotEmpty()) {
                lifecycleScope.launch {
                    // Suspends until the request finishes; the block below runs afterwards on the
                    // lifecycle scope.
                    val result = mViewModel.sendComment(
                        content,
                        homeViewModel.hotCaseItem?.id?.toString()
                    )
                    if (result.success) {
                        // userInfo may be null, in which case the new row gets a null avatar and
                        // nickname.
                        val userinfo=homeViewModel.userInfo.value
                        //添加评论
                        adapter.addData(
                            0,
                            HotCommentBean.item(
                                userinfo?.headimgurl,
                                userinfo?.nickname,
                                Date().time.toString(),//评论时间
                                etCommentContent.text.toString(),
                                0,
                                0,
                                0,
                                false
                            )
                        )
                        // Cleared only after a successful send, so the typed text stays in the
                        // field for another try if the send fails.
                        etCommentContent.setText("")
                        show("发表评论成功")
                    } else {
                        show("发表评论失败")
                    }
                }
            } else {
                show("评论内容不能为空")
            }
        }
        // position is the adapter position, which counts the header, so the matching data index is
        // position - 1; for example, tapping position 1 updates data[0].
        adapter.likeClickListener = { position, item ->
            if (UserHelper.isLogin()) {
                // Cancelling a like only changes local data; no request is made, and praise!!
                // throws if the count is null.
                if (item.isPraise!=null && item.isPraise!!){//取消点赞
                    //更新页面数据
                    adapter.data[position - 1].isPraise = false
                    adapter.data[position - 1].praise =
                        adapter.data[position - 1].praise!! - 1
                    adapter.notifyItemChanged(position)
                }else{
                    lifecycleScope.launch {
                        // Comment likes send type "2", while the case header below sends "1".
                        val result = mViewModel.praise("2", item.id?.toString())
                        if (result.success) {
                            //更新页面数据
                            adapter.data[position - 1].isPraise = true
                            adapter.data[position - 1].praise =
                                adapter.data[position - 1].praise!! + 1
                            adapter.notifyItemChanged(position)
                        } else {
                            //更新页面数据
                            adapter.data[position - 1].isPraise = false
                            adapter.notifyItemChanged(position)
                            show("点赞失败")
                        }
                    }
                }
            } else {
                start(Login())
            }
        }

        // This prompt view only does something for logged-out users, sending them to Login.
        tvCommentContent.setOnClickListener {
            if (!UserHelper.isLogin()){
                start(Login())
            }
        }
    }

    /**
     * The header and adapter must be attached to rvList before load-more is enabled and refreshing
     * starts.
     */
    override fun initData() {
        initAdapter()
        adapter.loadMoreModule.isEnableLoadMore = true
        adapter.loadMoreModule.setOnLoadMoreListener {
            // Load-more passes false, so the next page is appended rather than replacing the list.
            hotComment(false, homeViewModel.hotCaseItem?.id?.toString())
        }
        swipeLayout.mySetRefreshing(true)
    }

    /**
     * isRefresh decides whether the list is cleared and is also passed to the view model with the
     * case id; a null id is forwarded unchanged.
     */
    private fun hotComment(isRefresh: Boolean = false, hotCaseId: String?) {
        lifecycleScope.launch {
            // The refresh indicator is turned off before the request is awaited, not after.
            swipeLayout.mySetRefreshing(false)
            val result = mViewModel.hotComment(isRefresh, hotCaseId)
            if (result.success) {
                result.data?.let { data ->
                    if (isRefresh) {
                        adapter.data.clear()
                    }
                    // list and total are asserted non-null; if either is missing, the coroutine
                    // throws.
                    adapter.data.addAll(data.list!!)
                    adapter.notifyDataSetChanged()
                    // Paging stops once the loaded count reaches total; with total 25 and pages of
                    // 10, the first two pages give 10 and 20 and call loadMoreComplete, and the
                    // third brings 25 and calls loadMoreEnd.
                    if (adapter.data.size < data.total!!) {
                        adapter.loadMoreModule.loadMoreComplete()
                    } else {
                        adapter.loadMoreModule.loadMoreEnd()
                    }
                }
            } else {
                // Any failed request, including a refresh, is reported as a load-more failure.
                adapter.loadMoreModule.loadMoreFail()
            }
        }
    }

    /**
     * 评论列表适配器
     */
    val adapter by lazy { HotCommentAdapter() }

    /**
     * 初始化评论列表适配器
     */
    private fun initAdapter() {
        rvList.layoutManager = LinearLayoutManager(requireContext())
        rvList.adapter = adapter
        // The pattern gives exactly three dash-separated parts, which the date logic at the end
        // splits by index.
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        //初始化头部
        val headerView: View = LayoutInflater.from(requireContext())
            .inflate(
                R.layout.item_home_comment_header, null
            )
        // The header must be set first, because every lookup below goes through headerLayout.
        adapter.setHeaderView(headerView)
        adapter.headerLayout?.findViewById<SimpleDraweeView>(R.id.sdAvatar)?.setImageURI(homeViewModel.hotCaseItem?.headimgurl)
        adapter.headerLayout?.findViewById<TextView>(R.id.tvName)?.text =
            homeViewModel.hotCaseItem?.nickname
        adapter.headerLayout?.findViewById<TextView>(com.zh.mvvmcore.R.id.tvContent)?.let { tvContent ->
            val label= when (homeViewModel.hotCaseItem?.process?.type) {
                1 -> {
                    "#AI超清"
                }
                2 -> {
                    "#黑白照上色"
                }
                3 -> {
                    "#照片修复"
                }
                4 -> {
                    "#人工修复"
                }
                else -> {
                    ""
                }
            }
            val content = "$label ${homeViewModel.hotCaseItem?.desc}"
            val spannable = SpannableString(content)
            // The content starts with the label, so clickStart is 0 and the span covers only the
            // tag; a five-character label gives the range 0 to 5.
            val clickStart = content.indexOf(label)
            val clickEnd = clickStart+label.length
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Tapping the tag only logs it.
                    ZLog("点击了标签${label}")
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#6F27B1")//设置link颜色
                    ds.isUnderlineText = false//是否显示下划线
                }
            }
            spannable.setSpan(
                clickableSpan,
                clickStart,
                clickEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Without this movement method the TextView does not send taps to the ClickableSpan.
            tvContent.movementMethod = LinkMovementMethod.getInstance()
            tvContent.text = spannable
        }
        val sdLeft = adapter.headerLayout?.findViewById<SimpleDraweeView>(R.id.sdLeft)
        sdLeft?.setImageURI(homeViewModel.hotCaseItem?.process?.sourceUrl)
        // Opens the full-screen viewer with the original image URL; the right image does the same
        // with the processed URL.
        sdLeft?.setOnClickListener {
            val photoView = PhotoViewForApp()
            photoView.arguments = bundleOf(PhotoViewForApp.IMG_ADDR to homeViewModel.hotCaseItem?.process?.sourceUrl)
            start(photoView)
        }
        val sdRight = adapter.headerLayout?.findViewById<SimpleDraweeView>(R.id.sdRight)
        sdRight?.setImageURI(homeViewModel.hotCaseItem?.process?.processUrl)
        sdRight?.setOnClickListener {
            val photoView = PhotoViewForApp()
            photoView.arguments = bundleOf(PhotoViewForApp.IMG_ADDR to homeViewModel.hotCaseItem?.process?.processUrl)
            start(photoView)
        }
        adapter.headerLayout?.findViewById<TextView>(R.id.tvComment)?.text =
            homeViewModel.hotCaseItem?.comment.toString()
        adapter.headerLayout?.findViewById<TextView>(R.id.tvLike)?.text =
            homeViewModel.hotCaseItem?.praise.toString()
        adapter.headerLayout?.findViewById<View>(R.id.llLike)?.let { llLike ->
            llLike.setOnClickListener {
                if (UserHelper.isLogin()) {
                    // Cancelling the case like is local only: the count drops by one and the icon
                    // and text turn grey.
                    if (homeViewModel.hotCaseItem?.isPraise != null && homeViewModel.hotCaseItem?.isPraise!!) {//取消点赞
                        //更新页面数据
                        homeViewModel.hotCaseItem?.isPraise = false
                        homeViewModel.hotCaseItem?.praise =
                            homeViewModel.hotCaseItem?.praise!! - 1
                        adapter.headerLayout?.findViewById<TextView>(R.id.tvLike)?.text =
                            homeViewModel.hotCaseItem?.praise.toString()
                        adapter.headerLayout?.findViewById<ImageView>(R.id.ivLike)?.setImageResource(
                            R.drawable.home_like1
                        )
                        adapter.headerLayout?.findViewById<TextView>(R.id.tvLike)?.setTextColor(Color.parseColor("#999999"))
                    } else {
                        lifecycleScope.launch {
                            val result = mViewModel.praise(
                                "1",
                                homeViewModel.hotCaseItem?.id?.toString()
                            )
                            // On success the case is marked liked, the count goes up by one, and
                            // the red icon and text color are applied.
                            if (result.success) {
                                //更新页面数据
                                homeViewModel.hotCaseItem?.isPraise = true
                                homeViewModel.hotCaseItem?.praise =
                                    homeViewModel.hotCaseItem?.praise!! + 1
                                adapter.headerLayout?.findViewById<TextView>(R.id.tvLike)?.text =
                                    homeViewModel.hotCaseItem?.praise.toString()
                                adapter.headerLayout?.findViewById<ImageView>(R.id.ivLike)
                                    ?.setImageResource(R.drawable.home_like)
                                adapter.headerLayout?.findViewById<TextView>(R.id.tvLike)
                                    ?.setTextColor(Color.parseColor("#FF3F6D"))
                            } else {
                                //更新页面数据
                                homeViewModel.hotCaseItem?.isPraise = false
                                adapter.headerLayout?.findViewById<TextView>(R.id.tvLike)?.text =
                                    homeViewModel.hotCaseItem?.praise.toString()
                                adapter.headerLayout?.findViewById<ImageView>(R.id.ivLike)
                                    ?.setImageResource(R.drawable.home_like1)
                                adapter.headerLayout?.findViewById<TextView>(R.id.tvLike)
                                    ?.setTextColor(Color.parseColor("#999999"))
                                show("点赞失败")
                            }
                        }
                    }
                } else {
                    start(Login())
                }
            }
        }
        // Sets the starting like look from the case's current flag, matching the colors used by
        // the click handler.
        if (homeViewModel.hotCaseItem?.isPraise != null && homeViewModel.hotCaseItem?.isPraise!!) {
            adapter.headerLayout?.findViewById<ImageView>(R.id.ivLike)?.setImageResource(R.drawable.home_like)
            adapter.headerLayout?.findViewById<TextView>(R.id.tvLike)?.setTextColor(Color.parseColor("#FF3F6D"))
        } else {
            adapter.headerLayout?.findViewById<ImageView>(R.id.ivLike)?.setImageResource(R.drawable.home_like1)
            adapter.headerLayout?.findViewById<TextView>(R.id.tvLike)?.setTextColor(Color.parseColor("#999999"))
        }
        try {
            // Current year, month and day come from formatting the system time three times with
            // the same pattern.
            val year: String = sdf.format(System.currentTimeMillis()).split("-")[0]
            val month: String = sdf.format(System.currentTimeMillis()).split("-")[1]
            val day: String = sdf.format(System.currentTimeMillis()).split("-")[2]
            // processTime is read as epoch millis; if it is missing, !! throws, the outer catch
            // logs it, and tvDate keeps its layout text.
            val processYear: String = sdf.format(
                Date(homeViewModel.hotCaseItem?.process?.processTime?.toLong()!!)
            ).split("-")[0]
            val processMonth: String = sdf.format(
                Date(homeViewModel.hotCaseItem?.process?.processTime?.toLong()!!)
            ).split("-")[1]
            val processDay: String = sdf.format(
                Date(homeViewModel.hotCaseItem?.process?.processTime?.toLong()!!)
            ).split("-")[2]
            // A different year shows the full date, a different month in the same year shows
            // month-day, and the same month compares days.
            if (year == processYear) {
                if (month == processMonth) {
                    try {
                        if (day == processDay) {
                            adapter.headerLayout?.findViewById<TextView>(R.id.tvDate)
                                ?.text = "今天"
                        } else if (day.toInt() == processDay.toInt() + 1) {
                            adapter.headerLayout?.findViewById<TextView>(R.id.tvDate)
                                ?.text = "昨天"
                        } else {
                            // In this branch month equals processMonth, so the shown date is the
                            // processing month and day.
                            adapter.headerLayout?.findViewById<TextView>(R.id.tvDate)
                                ?.text = "$month-$processDay"
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    adapter.headerLayout?.findViewById<TextView>(R.id.tvDate)
                        ?.text = "$processMonth-$processDay"
                }
            } else {
                adapter.headerLayout?.findViewById<TextView>(R.id.tvDate)
                    ?.text = "$processYear-$processMonth-$processDay"
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
}
