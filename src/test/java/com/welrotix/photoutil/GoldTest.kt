package com.welrotix.photoutil

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.welrotix.photoutil.ui.gold.GetGold
import com.welrotix.photoutil.ui.home.HomeVP
import com.welrotix.photoutil.ui.topup.TopUp
import com.welrotix.photoutil.utils.UserHelper
import com.welrotix.photoutil.wxapi.WXEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** Calls the stub server as another client would; used by GoldTest and TopUpTest. */
internal object GoldServer {
    /** The balance of the user the app is signed in as (its token is refreshed at start). */
    fun gold() = Server.api("userInfo", token = UserHelper.token()).getAsJsonObject("data").get("gold").asInt

    fun taskStatus() = Server.api("queryDayCompleted", token = UserHelper.token()).getAsJsonArray("data").map { it.asJsonObject.get("status").asInt }
}

/** Gold centre (Me → 获取金币): sign-in grid, tasks with done/total, shares, market review, collecting gold. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1000dp")
class GoldTest : AppTest() {
    private lateinit var gold: GetGold

    private fun open() {
        UserHelper.setIsAccept(false)
        Server.signIn()
        launch()
        click(waitForTop<HomeVP>().view(R.id.me))
        click(activity.findViewById<View>(R.id.myGetGold)!!)
        gold = waitForTop()
        waitFor("grid and tasks") { cells().adapter?.itemCount == 6 && tasks().adapter?.itemCount == 6 && cell(5) != null && button(5) != null }
    }

    private fun cells() = gold.view<RecyclerView>(R.id.rvDayList)
    private fun tasks() = gold.view<RecyclerView>(R.id.rvTaskList)
    private fun cell(i: Int): View? = cells().findViewHolderForAdapterPosition(i)?.itemView
    private fun text(v: View?, id: Int) = v!!.findViewById<TextView>(id).text.toString()
    private fun button(task: Int): TextView? = tasks().findViewHolderForAdapterPosition(task)?.itemView?.findViewById(R.id.tvGetBtn)
    private fun header() = gold.taskAdapter.headerLayout!!.findViewById<TextView>(com.zh.mvvmcore.R.id.tvContent).text.toString()
    private fun tap(task: Int) = click(button(task)!!)

    @Test
    fun todaysCellSignsInRaisesGoldAndDisablesTheCell() {
        open()
        waitFor("user info") { gold.view<TextView>(R.id.tvGold).text == "20" }
        assertEquals(listOf("第1天", "第2天", "第3天", "第4天", "第5天", "连续领取"), (0..5).map { text(cell(it), R.id.tvDay) })
        assertEquals(listOf(5, 10, 15, 20, 25, 40).map { "${it}金币" }, (0..5).map { text(cell(it), R.id.tvValue) })
        assertEquals(listOf(true, false, false, false, false, false), (0..5).map { cell(it)!!.isEnabled })
        assertEquals("今日未签到", gold.view<TextView>(R.id.tvIsSign).text)
        assertEquals("签到即可领取5金币", gold.view<TextView>(R.id.tvAlso).text)

        click(cell(0)!!)
        waitFor("signed in") { toast() == "签到成功" && gold.view<TextView>(R.id.tvGold).text == "25" }
        assertEquals("已连续签到1天", gold.view<TextView>(R.id.tvIsSign).text)
        assertEquals("明日继续签到可领取10金币", gold.view<TextView>(R.id.tvAlso).text)
        assertEquals(List(6) { false }, (0..5).map { cell(it)!!.isEnabled })
        assertEquals(25, GoldServer.gold())
    }

    @Test
    fun signInTakenElsewhereIsOnlyReportedOnceAsRefused() {
        open()
        click(gold.view(R.id.tvCz))
        waitForTop<TopUp>()
        activity.onBackPressed()
        waitForTop<GetGold>()
        Server.api("signIn", token = UserHelper.token())
        val shown = ShadowToast.shownToastCount()
        click(cell(0)!!)
        waitFor("refusal") { toast() == "今日已签到" && !gold.loadingDialog.isShowing }
        idle()
        assertEquals(shown + 1, ShadowToast.shownToastCount())
    }

    @Test
    fun wechatShareResultMarksTheTaskDoneAndCollectingAddsGold() {
        open()
        assertEquals("(0/5)", header())
        assertEquals(listOf("去分享", "去分享", "去分享", "去分享", "去填写"), (1..5).map { button(it)!!.text.toString() })
        tap(1)
        // WeChat answers through its entry activity, as MMessageActV2 delivers a response.
        val bundle = Bundle()
        SendMessageToWX.Resp().apply { errCode = 0 }.toBundle(bundle)
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token")
        MMessageActV2.send(activity, MMessageActV2.Args().apply { targetPkgName = activity.packageName; this.bundle = bundle; content = "" })
        val toEntry = shadowOf(activity.application).nextStartedActivity
        Robolectric.buildActivity(WXEntryActivity::class.java, toEntry).setup()
        waitFor("task done") { toast() == "分享成功" && button(1)?.text == "领取" && header() == "(1/5)" }
        assertNull(WXEntryActivity.viewModel.baseResp_send_msg.value)

        tap(1)
        waitFor("collected") { button(1)?.text == "已领取" && gold.view<TextView>(R.id.tvGold).text == "25" }
        assertFalse(button(1)!!.isEnabled)
        assertEquals(listOf(2, 0, 0, 0, 0), GoldServer.taskStatus())
        assertEquals(25, GoldServer.gold())
    }

    @Test
    @Config(qualifiers = "w360dp-h480dp")
    fun rowsScrolledIntoAClaimedTasksPlaceStayUsable() {
        UserHelper.setIsAccept(false)
        Server.signIn()
        for (call in listOf("completedTask", "getGold")) Server.api(call, """{"taskId":"1"}""", UserHelper.token())
        launch()
        click(waitForTop<HomeVP>().view(R.id.me))
        click(activity.findViewById<View>(R.id.myGetGold)!!)
        gold = waitForTop()
        waitFor("claimed task") { button(1)?.text == "已领取" }
        assertTrue(tasks().canScrollVertically(1))
        while (tasks().canScrollVertically(1)) { tasks().scrollBy(0, 40); idle() }
        assertEquals("去填写" to true, button(5)!!.let { it.text.toString() to it.isEnabled })
    }

    @Test
    fun sharesGoToTheirSdkAndCreditNothingWithoutTheApps() {
        open()
        (1..4).forEach { tap(it) }
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(listOf(0, 0, 0, 0, 0), GoldServer.taskStatus())
        assertEquals("(0/5)", header())

        shadowOf(activity.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mobileqq"
            applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mobileqq" }
        })
        tap(4)
        val share = shadowOf(activity).nextStartedActivity
        assertEquals("com.tencent.mobileqq", share.`package`)
        assertEquals(true, share.getBooleanExtra("qzone", false))
        shadowOf(activity).receiveResult(share, Activity.RESULT_OK, Intent())
        waitFor("qzone task done") { toast() == "分享成功" && button(4)?.text == "领取" }
        assertEquals(listOf(0, 0, 0, 1, 0), GoldServer.taskStatus())
    }

    @Test
    fun marketReviewOpensTheStoreAndIsDoneAfterFiveSeconds() {
        open()
        val start = System.currentTimeMillis()
        tap(5)
        assertEquals("market://details?id=com.welrotix.photoutil", shadowOf(activity).nextStartedActivity.dataString)
        assertEquals("去填写", button(5)!!.text)
        waitFor("review task done", 15000) { button(5)?.text == "领取" && header() == "(1/5)" }
        assertTrue(System.currentTimeMillis() - start >= 5000)
        assertEquals(listOf(0, 0, 0, 0, 1), GoldServer.taskStatus())
    }
}
