package com.welrotix.photoutil

import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.github.chrisbanes.photoview.PhotoView
import com.welrotix.photoutil.ui.home.HomeVP
import com.welrotix.photoutil.ui.home.HotDetail
import com.welrotix.photoutil.ui.login.Login
import com.welrotix.photoutil.ui.photo.PhotoViewForApp
import com.welrotix.photoutil.utils.UserHelper
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** Hot case detail: header, comment pages, posting (empty refused), liking a comment, the picture viewer. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HotDetailTest : AppTest() {
    companion object {
        /** Case 2 gets 25 comments from other users, so its comments take two pages. */
        @BeforeClass @JvmStatic fun seedComments() {
            val token = Server.api("login", """{"type":"1"}""").getAsJsonObject("data").get("token").asString
            for (i in 1..25) Server.api("comment", """{"context":"评论$i","hotCaseId":"2"}""", token)
        }
    }

    private lateinit var detail: HotDetail

    private fun comments(case: Int) = Server.api("queryComment", """{"hotCaseId":"$case","page":{"pageIndex":"0","pageSize":"100"}}""")
        .getAsJsonObject("data").getAsJsonArray("list").map { it.asJsonObject }

    private fun row(position: Int): View {
        val list = detail.view<RecyclerView>(R.id.rvList)
        list.scrollToPosition(position)
        idle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun openCase(position: Int) {
        UserHelper.setIsAccept(false)
        launch()
        val feed = waitForTop<HomeVP>().view<RecyclerView>(R.id.rvList)
        waitFor("hot cases") { feed.adapter?.itemCount == 3 }
        feed.scrollToPosition(position)
        idle()
        click(feed.findViewHolderForAdapterPosition(position)!!.itemView)
        detail = waitForTop()
        waitFor("comments") { detail.adapter.data.isNotEmpty() }
    }

    private fun tap(v: View) {
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) touch(v, action, v.width / 2f, v.height / 2f)
    }

    @Test
    fun caseOpensWithHeaderAndCommentsLoadTwentyAPage() {
        openCase(2)
        val header = row(0)
        assertEquals("阿梅", header.findViewById<TextView>(R.id.tvName).text)
        assertEquals("#黑白照上色 七十年代的全家福", header.findViewById<TextView>(R.id.tvContent).text.toString())
        assertEquals("8", header.findViewById<TextView>(R.id.tvLike).text)
        assertEquals("25", header.findViewById<TextView>(R.id.tvComment).text)
        assertEquals(20, detail.adapter.data.size)
        assertEquals("评论25", row(1).findViewById<TextView>(R.id.tvContent).text)

        row(detail.adapter.itemCount - 1)
        waitFor("second page") { detail.adapter.data.size == 25 }
        assertEquals("评论1", detail.adapter.data.last().content)
        waitFor("end of comments") { detail.adapter.loadMoreModule.loadMoreStatus == LoadMoreStatus.End }

        assertEquals(View.GONE, detail.view<View>(R.id.etCommentContent).visibility)
        click(detail.view(R.id.tvCommentContent))
        waitForTop<Login>()
    }

    @Test
    fun pullToRefreshShowsTheServersCurrentComments() {
        openCase(1)
        val other = Server.api("login", """{"type":"1"}""").getAsJsonObject("data").get("token").asString
        Server.api("comment", """{"context":"刚发的评论","hotCaseId":"1"}""", other)
        Server.api("praise", """{"type":"2","id":"${detail.adapter.data[1].id}"}""", other)
        row(0)
        pullDown(detail.view(R.id.swipeLayout))
        waitFor("new first page") { detail.adapter.data[0].content == "刚发的评论" }
        assertEquals(comments(1)[0].get("content").asString, row(1).findViewById<TextView>(R.id.tvContent).text)
        assertEquals("${comments(1)[2].get("praise").asInt}", row(3).findViewById<TextView>(R.id.tvLike).text)
    }

    @Test
    fun postingACommentPutsItOnTopAndOnTheServerAndEmptyIsRefused() {
        Server.signIn()
        openCase(1)
        val before = comments(1).size
        val field = detail.view<EditText>(R.id.etCommentContent)
        assertEquals(View.VISIBLE, field.visibility)
        click(detail.view(R.id.tvSendComment))
        assertEquals("评论内容不能为空", toast())
        assertEquals(before, comments(1).size)

        field.setText("修得真好")
        click(detail.view(R.id.tvSendComment))
        waitFor("posted") { toast() == "发表评论成功" }
        assertEquals("修得真好", row(1).findViewById<TextView>(R.id.tvContent).text)
        assertEquals("", field.text.toString())
        assertEquals(before + 1, comments(1).size)
        assertEquals("修得真好", comments(1)[0].get("content").asString)
    }

    @Test
    fun likingACommentRaisesItsCountOnServerAndScreen() {
        Server.signIn()
        openCase(1)
        val id = detail.adapter.data[0].id!!
        fun server() = comments(1).single { it.get("id").asInt == id }.get("praise").asInt
        val before = server()
        assertEquals("$before", row(1).findViewById<TextView>(R.id.tvLike).text)
        click(row(1).findViewById(R.id.llLike))
        waitFor("liked") { row(1).findViewById<TextView>(R.id.tvLike).text == "${before + 1}" }
        assertEquals(before + 1, server())

        // Once the session has ended on the server a like fails and no count changes.
        Server.api("logout", token = UserHelper.token())
        val other = row(2).findViewById<TextView>(R.id.tvLike).text.toString()
        val header = row(0).findViewById<TextView>(R.id.tvLike).text.toString()
        for (position in listOf(2, 0)) {
            ShadowToast.reset()
            click(row(position).findViewById(R.id.llLike))
            waitFor("refused") { toast() == "点赞失败" }
        }
        assertEquals(other to header, row(2).findViewById<TextView>(R.id.tvLike).text.toString() to row(0).findViewById<TextView>(R.id.tvLike).text.toString())
    }

    @Test
    fun beforeAndAfterPicturesOpenTheViewerAndATapClosesIt() {
        openCase(1)
        for ((id, name) in listOf(R.id.sdLeft to "case1-before.png", R.id.sdRight to "case1-after.png")) {
            click(row(0).findViewById(id))
            val viewer = waitForTop<PhotoViewForApp>()
            assertEquals("http://localhost:8091/files/$name", viewer.imageAddress)
            tap(viewer.view<PhotoView>(R.id.photoView))
            waitForTop<HotDetail>()
        }
    }
}
