package com.welrotix.photoutil

import android.app.Dialog
import android.content.Intent
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.ms.banner.Banner
import com.welrotix.photoutil.ui.WebFragment
import com.welrotix.photoutil.ui.home.HomeVP
import com.welrotix.photoutil.ui.login.Login
import com.welrotix.photoutil.ui.login.bean.UserInfoBean
import com.welrotix.photoutil.ui.widget.AgreementDialog
import com.welrotix.photoutil.ui.widget.UpdateDialog
import com.welrotix.photoutil.utils.UserHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

/** Start and home feed: agreement dialog, tabs, back to exit, feed, refresh, likes, sign-out on 2002, update. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeTest : AppTest() {
    @After fun resetVersion() = StubServer.setVersion(9, false)

    private fun shown(type: Class<out Dialog>) = ShadowDialog.getShownDialogs().filter { type.isInstance(it) && it.isShowing }

    private fun list() = activity.findViewById<RecyclerView>(R.id.rvList)

    private fun row(position: Int): View {
        list().scrollToPosition(position)
        idle()
        return list().findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun openFeed(): RecyclerView {
        launch()
        waitForTop<HomeVP>()
        waitFor("hot cases") { list().adapter?.itemCount == 3 && !activity.findViewById<SwipeRefreshLayout>(R.id.srfHome).isRefreshing }
        return list()
    }

    private fun agreement(): AgreementDialog {
        waitFor("agreement dialog") { shown(AgreementDialog::class.java).isNotEmpty() }
        return shown(AgreementDialog::class.java).single() as AgreementDialog
    }

    @Test
    fun agreementOnFirstRunLinksOpenWebAndChoiceIsRemembered() {
        launch()
        for (link in listOf("《旧时光用户协议》" to "agreement.html", "《隐私协议》" to "privacy.html")) {
            tapWord(agreement().findViewById<TextView>(R.id.tvContent)!!, link.first)
            val web = waitForTop<WebFragment>()
            assertTrue(web.requireArguments().getString("url")!!.endsWith(link.second))
            assertTrue(shown(AgreementDialog::class.java).isEmpty())
            activity.onBackPressed()
            waitForTop<HomeVP>()
        }
        click(agreement().findViewById<View>(R.id.btnIKnow)!!)
        assertTrue(shown(AgreementDialog::class.java).isEmpty())
        openFeed()
        assertTrue(shown(AgreementDialog::class.java).isEmpty())

        UserHelper.setIsAccept(true)
        launch()
        click(agreement().findViewById<View>(R.id.ivClose)!!)
        assertTrue(shown(AgreementDialog::class.java).isEmpty())
        openFeed()
        assertTrue(shown(AgreementDialog::class.java).isEmpty())
    }

    @Test
    fun tabsSwitchPageAndIconAndBackTwiceExits() {
        UserHelper.setIsAccept(false)
        launch()
        val home = waitForTop<HomeVP>()
        val pager = home.view<ViewPager>(R.id.viewPager)
        val menu = home.view<BottomNavigationView>(R.id.bottomNavigation).menu
        fun icon(id: Int) = shadowOf(menu.findItem(id).icon).createdFromResId
        click(home.view(R.id.me))
        waitFor("me page") { pager.currentItem == 1 }
        assertEquals(R.drawable.home_me_select, icon(R.id.me))
        assertEquals(R.drawable.home_home_unselect, icon(R.id.home))
        click(home.view(R.id.home))
        waitFor("home page") { pager.currentItem == 0 }
        assertEquals(R.drawable.home_home_select, icon(R.id.home))
        assertEquals(R.drawable.home_me_unselect, icon(R.id.me))

        activity.onBackPressed()
        assertEquals("再按一次退出", toast())
        assertFalse(activity.isFinishing)
        Thread.sleep(2100)
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun feedFromServerAndPullToRefreshReloads() {
        UserHelper.setIsAccept(false)
        val list = openFeed()
        assertEquals("小林", row(1).findViewById<TextView>(R.id.tvName).text)
        assertEquals("阿梅", row(2).findViewById<TextView>(R.id.tvName).text)
        assertEquals("#黑白照上色 七十年代的全家福", row(2).findViewById<TextView>(R.id.tvContent).text.toString())
        val banner = row(0).findViewById<Banner>(R.id.banner)
        assertEquals(2, (banner.getChildAt(1) as LinearLayout).childCount)
        assertTrue(shown(UpdateDialog::class.java).isEmpty())

        val likes = row(2).findViewById<TextView>(R.id.tvLike).text.toString().toInt()
        val other = Server.api("login", """{"type":"1"}""").getAsJsonObject("data").get("token").asString
        Server.api("praise", """{"type":"1","id":"2"}""", other)
        list.scrollToPosition(0)
        pullDown(activity.findViewById(R.id.srfHome))
        waitFor("refreshed count") { row(2).findViewById<TextView>(R.id.tvLike).text == "${likes + 1}" }
        assertEquals(3, list.adapter!!.itemCount)
    }

    @Test
    fun likeSignedOutOpensLogin() {
        UserHelper.setIsAccept(false)
        openFeed()
        click(row(1).findViewById(R.id.llLike))
        waitForTop<Login>()
    }

    @Test
    fun likeSignedInCountsOnServerAndScreenAndSecondTapTakesItBack() {
        UserHelper.setIsAccept(false)
        Server.signIn()
        openFeed()
        fun likes() = row(1).findViewById<TextView>(R.id.tvLike).text.toString().toInt()
        fun server() = Server.api("home").getAsJsonObject("data").getAsJsonArray("hotCaseList")[0].asJsonObject.get("praise").asInt
        val before = likes()
        assertEquals(before, server())
        click(row(1).findViewById(R.id.llLike))
        waitFor("liked") { likes() == before + 1 }
        assertEquals(before + 1, server())
        click(row(1).findViewById(R.id.llLike))
        waitFor("unliked") { likes() == before }
    }

    @Test
    fun code2002SignsOut() {
        UserHelper.setIsAccept(false)
        UserHelper.setToken("expired")
        UserHelper.setInfo(Gson().fromJson("""{"gold":50,"token":"expired"}""", UserInfoBean::class.java))
        launch()
        val home = waitForTop<HomeVP>()
        waitFor("signed out") { !UserHelper.isLogin() }
        assertEquals(null, UserHelper.info())
        waitFor("gold reset") { activity.findViewById<TextView>(R.id.tvAmount).text == "0" }
        assertTrue(home.isVisible)
    }

    @Test
    fun newerVersionOpensUpdateDialogThatDownloadsAndInstalls() {
        UserHelper.setIsAccept(false)
        StubServer.setVersion(10, false)
        launch()
        waitFor("update dialog") { shown(UpdateDialog::class.java).isNotEmpty() }
        val dialog = shown(UpdateDialog::class.java).last()
        val btn = (ArrayList<View>().also { dialog.window!!.decorView.findViewsWithText(it, "立即更新", View.FIND_VIEWS_WITH_TEXT) }).single() as Button
        val texts = arrayListOf<String>()
        btn.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) { texts.add(s.toString()) }
        })
        @Suppress("UNCHECKED_CAST")
        val files = StubServer::class.java.getDeclaredField("files").apply { isAccessible = true }.get(null) as MutableMap<String, ByteArray>
        val apk = files.remove("app.apk")!!
        click(btn)
        waitFor("failed download") { btn.isEnabled }
        files["app.apk"] = apk
        click(btn)
        waitFor("download") { btn.isEnabled }
        assertEquals(listOf("下载失败，点击重试", "下载中 100%", "安装"), texts)
        assertEquals("stub apk", activity.cacheDir.resolve("update.apk").readText())
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity).nextStartedActivity.action)

        shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
        click(btn)
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.welrotix.photoutil.fileProvider", install.data!!.authority)
    }
}
