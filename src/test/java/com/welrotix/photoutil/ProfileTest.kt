/*
 * Checks the Me tab signed out and signed in: what the profile shows, which screen each entry
 * opens, and how logout confirms and then clears the session. openMe launches the app and switches
 * to Me; opens taps a list of entries and expects each to show its screen, returning Home after
 * each one. Signed-in tests create the account through Server.signIn before launch, and the logout
 * test confirms through the server that the old token is rejected afterwards.
 */
package com.welrotix.photoutil

import android.app.Dialog
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.welrotix.photoutil.ui.gold.GetGold
import com.welrotix.photoutil.ui.home.HomeVP
import com.welrotix.photoutil.ui.info.About
import com.welrotix.photoutil.ui.info.Feekback
import com.welrotix.photoutil.ui.info.Help
import com.welrotix.photoutil.ui.login.Login
import com.welrotix.photoutil.ui.photo.BeforePhoto
import com.welrotix.photoutil.ui.topup.TopUp
import com.welrotix.photoutil.ui.widget.TipsDialog
import com.welrotix.photoutil.utils.UserHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** The Me tab signed out and signed in: the profile, its entries and logout. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
class ProfileTest : AppTest() {

    private fun openMe() {
        UserHelper.setIsAccept(false)
        launch()
        click(waitForTop<HomeVP>().view<View>(R.id.me))
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * findViewsWithText also matches views whose text only contains the search string, so the
     * first view with exactly that text is picked; a missing text throws.
     */
    private fun Dialog.button(text: String): View =
        ArrayList<View>().also { window!!.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.first { (it as TextView).text == text }

    /** Taps each entry and checks the screen it opens, then goes back to the tabs. */
    private fun opens(entries: List<Pair<Int, Class<out Fragment>>>) {
        // Back after each screen returns to the tabs, so the next id is found on the Me tab.
        for ((id, screen) in entries) {
            click(activity.findViewById(id))
            waitFor(screen.simpleName) { screen.isInstance(top()) }
            activity.onBackPressed()
            waitForTop<HomeVP>()
        }
    }

    @Test
    fun signedOutProfileAsksToSignInAndSessionEntriesOpenLogin() {
        openMe()
        waitFor("profile") { text(R.id.tvUsername) == "点击登录" }
        assertEquals("登录后即可免费获取金币", text(R.id.tvTodayGold))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.myLogout).visibility)
        // Signed out, the six session entries all open Login, while About and Help open their own
        // screens.
        opens(listOf(R.id.ivAvatar, R.id.tvUsername, R.id.cvBeforeImageBtn, R.id.myGetGold, R.id.ivGoCz, R.id.myFeekback)
            .map { it to Login::class.java } + listOf(R.id.myAbout to About::class.java, R.id.myHelp to Help::class.java))
    }

    @Test
    fun signedInProfileShowsUserAndEntriesOpenTheirScreens() {
        val user = Server.signIn()
        // A single free repair is made, so the history count below reads "1".
        Accounts.repair()
        openMe()
        waitFor("profile") { text(R.id.tvUsername) == user.nickname }
        assertEquals("ID:${user.id}", text(R.id.tvID))
        assertEquals(user.gold.toString(), text(R.id.tvMoney))
        assertEquals("1", text(R.id.tvBeforeCount))
        assertEquals("今日还可以免费获取${user.alsoCount}金币", text(R.id.tvTodayGold))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.myLogout).visibility)
        // Signed in, tapping the avatar opens nothing and HomeVP stays on top.
        click(activity.findViewById(R.id.ivAvatar))
        assertTrue(top() is HomeVP)
        opens(listOf(R.id.cvBeforeImageBtn to BeforePhoto::class.java, R.id.myGetGold to GetGold::class.java,
            R.id.ivGoCz to TopUp::class.java, R.id.myFeekback to Feekback::class.java))
    }

    @Test
    fun logoutAsksFirstThenClearsSessionProfileAndHomeGold() {
        val user = Server.signIn()
        openMe()
        waitFor("profile") { text(R.id.tvUsername) == user.nickname }
        val token = UserHelper.token()
        click(activity.findViewById(R.id.myLogout))
        var dialog = ShadowDialog.getLatestDialog() as TipsDialog
        // Called only to assert the confirmation text is present; button throws when it is
        // missing.
        dialog.button("确定退出账号吗？")
        click(dialog.button("取消"))
        // Cancel closes the dialog and keeps the session.
        assertFalse(dialog.isShowing)
        assertTrue(UserHelper.isLogin())

        click(activity.findViewById(R.id.myLogout))
        dialog = ShadowDialog.getLatestDialog() as TipsDialog
        click(dialog.button("确定"))
        assertFalse(dialog.isShowing)
        waitFor("signed out") { !UserHelper.isLogin() && text(R.id.tvUsername) == "点击登录" }
        assertEquals(null, UserHelper.info())
        // Both gold labels fall back to "0" once the user info is cleared.
        assertEquals("0", text(R.id.tvMoney))
        assertEquals("0", text(R.id.tvAmount))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.myLogout).visibility)
        // The token saved before logout gets code 2002 from userInfo, so the session is ended on
        // the server too.
        assertEquals(2002, Server.api("userInfo", token = token).get("code").asInt)
    }
}
