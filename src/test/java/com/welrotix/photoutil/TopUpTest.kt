/*
 * Drives the top-up page with a user signed in through Server. open() goes from HomeVP's me tab
 * through ivGoCz and waits until three tier rows are bound, and the row helpers read tiers by
 * adapter position. One test pays through Alipay and checks that gold arrives only after
 * StubServer.markPaid. Another checks the tier texts and the missing-app toasts, and the last
 * stops StubServer, then restarts it on port 8091 in finally.
 */
package com.welrotix.photoutil

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.welrotix.photoutil.ui.home.HomeVP
import com.welrotix.photoutil.ui.topup.TopUp
import com.welrotix.photoutil.ui.topup.TopUpSuccess
import com.welrotix.photoutil.ui.widget.ImageRadioView
import com.welrotix.photoutil.utils.UserHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubserver.StubServer

/** Top up (Me → 充值): tiers with per-use cost, app checks, an AdaPay order paid only by the test's own call. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1000dp")
class TopUpTest : AppTest() {
    private lateinit var page: TopUp

    private fun open() {
        UserHelper.setIsAccept(false)
        Server.signIn()
        launch()
        click(waitForTop<HomeVP>().view(R.id.me))
        click(activity.findViewById<View>(R.id.ivGoCz)!!)
        page = waitForTop()
        // row(2) stays null until position 2 has a bound holder, so this waits for the tier list
        // to load and be laid out.
        waitFor("tiers") { row(2) != null }
    }

    private fun row(i: Int): View? = page.view<RecyclerView>(R.id.rvList).findViewHolderForAdapterPosition(i)?.itemView
    private fun text(i: Int, id: Int) = row(i)!!.findViewById<TextView>(id)
    /**
     * createdFromResId is the resource Robolectric loaded the background from; a tier counts as
     * selected when that resource is card_btn_yellow_10dp.
     */
    private fun selected() = (0..2).filter { shadowOf(row(it)!!.background).createdFromResId == R.drawable.card_btn_yellow_10dp }
    private fun payWith(method: Int) {
        click(page.view<ImageRadioView>(method).myview)
        click(page.view(R.id.btnPay))
    }

    @Test
    fun alipayTopUpIsTakenOnlyOncePaid() {
        open()
        waitFor("balance") { page.view<TextView>(R.id.tvGold).text == "20" }
        assertEquals("每次服务消耗10金币", page.view<TextView>(R.id.tvOneGold).text)
        assertEquals(listOf("60", "300", "800"), (0..2).map { text(it, R.id.tvGold).text.toString() })
        assertEquals("¥30", text(1, R.id.tvPrice).text)
        // Tier 1 is ¥30 for 300 gold. At 10 gold per use that is 30 uses, and 30 / 30 gives 1.0
        // yuan per use.
        assertEquals("可使用30次，平均1.0元/次", text(1, R.id.tvDesc).text)
        assertEquals(listOf(0), selected())
        click(row(1)!!)
        assertEquals(listOf(1), selected())

        // Registers Alipay with Robolectric's package manager; without it, payment stops at the
        // install toast, as the next test shows.
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.eg.android.AlipayGphone"
            applicationInfo = ApplicationInfo().apply { packageName = "com.eg.android.AlipayGphone" }
        })
        payWith(R.id.cash_alipay)
        waitFor("alipay opened") { shadowOf(activity).peekNextStartedActivity() != null }
        val alipay = shadowOf(activity).nextStartedActivity.dataString!!
        assertTrue(alipay, alipay.startsWith("alipays://platformapi/startapp?saId=10000007&qrcode="))
        val orderNo = alipay.substringAfter("stub-alipay-")

        // This wait ends only after 10 s of uptime with the order unpaid; the page must then still
        // be open and the balance still 20.
        val until = SystemClock.uptimeMillis() + 10000
        waitFor("polls while unpaid") { SystemClock.uptimeMillis() > until }
        assertTrue(page.isVisible)
        assertEquals(20, GoldServer.gold())

        // Once the order is paid, the balance is 20 + 300 = 320, the value awaited on
        // TopUpSuccess.
        assertTrue(StubServer.markPaid(orderNo))
        val done = waitForTop<TopUpSuccess>()
        waitFor("new balance") { done.view<TextView>(R.id.tvCurrentAmount).text == "320" }
        assertEquals("您刚刚充值了300金币", done.view<TextView>(R.id.tvTopupAmount).text)
    }

    @Test
    fun tierTextsAndMissingAppsAreShown() {
        open()
        assertEquals("(限1份)", text(0, R.id.tvCount).text)
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), (0..2).map { text(it, R.id.tvCount).visibility })
        // Old prices count only when visible, so tier 1, which hides its own, reads as null.
        assertEquals(listOf("¥8", null, "¥88"), (0..2).map { text(it, R.id.tvOldPrice).takeIf { t -> t.visibility == View.VISIBLE }?.text?.toString() })
        assertEquals("可使用80次，平均0.85元/次", text(2, R.id.tvDesc).text)

        // Nothing is installed, so paying with the method selected at the start gives the WeChat
        // toast.
        click(page.view(R.id.btnPay))
        assertEquals("请先安装微信", toast())
        payWith(R.id.cash_alipay)
        assertEquals("请先安装支付宝", toast())
        assertTrue(page.view<ImageRadioView>(R.id.cash_alipay).getIsCheck())
        assertFalse(page.view<ImageRadioView>(R.id.cash_wechat).getIsCheck())
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun failedPriceLoadLeavesThePage() {
        UserHelper.setIsAccept(false)
        Server.signIn()
        launch()
        click(waitForTop<HomeVP>().view(R.id.me))
        // opened records that TopUp was attached at all, so the wait cannot pass before the page
        // has both appeared and gone.
        var opened = false
        activity.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentAttached(fm: FragmentManager, f: Fragment, c: Context) { opened = opened || f is TopUp }
        }, false)
        // With the stub server stopped, the page's request fails; finally starts it again so later
        // tests can still reach it.
        StubServer.stop()
        try {
            click(activity.findViewById<View>(R.id.ivGoCz)!!)
            waitFor("page left") { opened && top() is HomeVP && activity.supportFragmentManager.fragments.none { it is TopUp } }
            assertEquals("网络异常，请稍后再试", toast())
        } finally {
            StubServer.start(8091)
        }
    }
}
