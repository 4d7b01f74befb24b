/*
 * Drives the login screen end to end against the stub server: opening it from the Me tab,
 * phone-and-code sign-in, sign-in without a code, one-key sign-in and the token renewal on launch.
 * Each test reaches Login through openLogin, fills the fields with enter and taps the VerifyView's
 * send button or the login buttons. Accounts hands out unused phone numbers so runs do not share
 * server accounts. Results are checked in UserHelper's stored session, the Home gold labels and,
 * where needed, by querying the stub server directly.
 */
package com.welrotix.photoutil

import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.welrotix.photoutil.network.ApiStore
import com.welrotix.photoutil.network.MapToRespBody
import com.welrotix.photoutil.ui.home.HomeVP
import com.welrotix.photoutil.ui.login.Login
import com.welrotix.photoutil.ui.login.LoginSucess
import com.welrotix.photoutil.ui.widget.VerifyView
import com.welrotix.photoutil.utils.UserHelper
import com.zh.mvvmcore.R as CoreR
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

/** Accounts on the stub server for the login, profile and info-page tests. */
internal object Accounts {
    /**
     * Seed for phone; each call takes the current value and increments it.
     */
    private var next = 10000000

    /**
     * The first call gives "13910000000" and leaves next at 10000001, so every call yields an
     * unused eleven-digit number.
     */
    fun phone() = "139" + next++

    /** A repaired photo of the signed-in user, as the repair call makes it (type 2 is free). */
    fun repair() = assertTrue(runBlocking {
        // Type 2 is the free repair, so this adds one entry to the user's history without changing
        // their gold.
        ApiStore.get().repair(MapToRespBody.get(mapOf("quniuKey" to "avatar.png", "type" to "2")))
    }.success)
}

/** Login by phone and code, without a code and one-key; the token refresh at start. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
class LoginTest : AppTest() {
    /**
     * Clears the carrier token set by the one-key test so it does not carry into later tests.
     */
    @After fun resetAuth() = PhoneNumberAuthHelper.setTestEnvironment(false, null)

    /**
     * Goes Home, then to the Me tab, then taps the username, which leads to Login.
     */
    private fun openLogin(): Login {
        UserHelper.setIsAccept(false)
        launch()
        click(waitForTop<HomeVP>().view<View>(R.id.me))
        click(activity.findViewById<View>(R.id.tvUsername))
        return waitForTop()
    }

    /**
     * The send-code button is the VerifyView's second child, at index 1.
     */
    private fun Login.codeButton() = view<VerifyView>(R.id.vVerify).getChildAt(1) as Button

    private fun Login.enter(phone: String, code: String? = null) {
        view<EditText>(R.id.etPhone).setText(phone)
        // The code field is left unchanged when no code is given.
        code?.let { view<VerifyView>(R.id.vVerify).verifyEdit.setText(it) }
    }

    /**
     * Reads the text of a gold label on the current tab.
     */
    private fun gold(id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun codeLoginOfNewUserCountsDownSignsInAndShowsLoginSucess() {
        val login = openLogin()
        val phone = Accounts.phone()
        login.enter(phone)
        click(login.codeButton())
        // The button is disabled as soon as it is tapped, before the countdown text appears.
        assertFalse(login.codeButton().isEnabled)
        // The countdown shows a number followed by "s", for example "60s".
        waitFor("countdown") { login.codeButton().text.matches(Regex("\\d+s")) }
        waitFor("code sent") { StubServer.lastCode(phone) != null }
        // Uses the code the stub server recorded for this phone.
        login.enter(phone, StubServer.lastCode(phone))
        click(login.view(R.id.btnLogin))

        val done = waitForTop<LoginSucess>()
        val info = UserHelper.info()!!
        assertEquals(phone, info.phone)
        assertTrue(UserHelper.token().isNotEmpty())
        // Back does not leave LoginSucess; only btnGo returns Home.
        activity.onBackPressed()
        idle()
        assertTrue(top() is LoginSucess)
        click(done.view(R.id.btnGo))
        waitForTop<HomeVP>()
        // The Home amount and the Me money label both show the signed-in user's gold.
        assertEquals(info.gold.toString(), gold(R.id.tvAmount))
        assertEquals(info.gold.toString(), gold(R.id.tvMoney))
    }

    @Test
    fun phoneAndCodeChecksAndServerRefusals() {
        val phone = Accounts.phone()
        // Registers the phone through the API first, so this test works with an existing account
        // rather than a new one.
        Server.api("getVerifyCode", """{"phone":"$phone"}""")
        Server.api("login", """{"type":"2","phone":"$phone","code":"${StubServer.lastCode(phone)}"}""")
        val login = openLogin()

        // Seven digits fail the local check; the toast appears and the button stays enabled
        // because no request is sent.
        login.enter("1380013")
        click(login.codeButton())
        assertEquals("请输入正确的手机号", toast())
        assertTrue(login.codeButton().isEnabled)
        click(login.view(R.id.btnLogin))
        assertEquals("请输入正确的手机号", toast())

        // Eleven characters pass the local check, but the server refuses the letter, which
        // restores the button and its original text.
        login.enter("1380013800x")
        click(login.codeButton())
        waitFor("server refusal") { login.codeButton().isEnabled }
        assertEquals("获取验证码", login.codeButton().text)

        // A five-digit code is refused locally before any request.
        login.enter(phone, "12345")
        click(login.view(R.id.btnLogin))
        assertEquals("请输入正确的验证码", toast())

        click(login.codeButton())
        waitFor("code sent") { StubServer.lastCode(phone) != null }
        val code = StubServer.lastCode(phone)!!
        // Adding one modulo 1000000 always differs from the real code and keeps six digits; 999999
        // becomes "000000".
        login.enter(phone, "%06d".format((code.toInt() + 1) % 1000000))
        click(login.view(R.id.btnLogin))
        waitFor("refused") { toast() == "验证码错误" }
        assertFalse(UserHelper.isLogin())
        assertTrue(top() is Login)

        login.enter(phone, code)
        click(login.view(R.id.btnLogin))
        waitForTop<HomeVP>()
        assertEquals(phone, UserHelper.info()!!.phone)
    }

    @Test
    fun loginWithoutCodeSignsInAsNewUser() {
        val login = openLogin()
        click(login.view(R.id.tvAny))
        waitForTop<LoginSucess>()
        assertTrue(UserHelper.isLogin())
        assertNull(UserHelper.info()!!.phone)
    }

    @Test
    fun oneKeyLoginNeedsCarrierThenSignsInWithItsToken() {
        val login = openLogin()
        click(login.view(R.id.btnPhoneLogin))
        assertEquals("当前网络环境不支持一键登录", toast())
        assertFalse(UserHelper.isLogin())

        val token = "carrier-" + Accounts.phone()
        // Signs the carrier token in once through the API to learn the id it maps to, which the UI
        // sign-in must reach.
        val known = Server.api("login", """{"type":"5","code":"$token"}""").getAsJsonObject("data").get("id").asInt
        // With the test environment on, the auth helper returns this token instead of reporting
        // that one-key login is unsupported.
        PhoneNumberAuthHelper.setTestEnvironment(true, token)
        login.view<View>(R.id.btnPhoneLogin).performClick()
        val loading = ShadowDialog.getLatestDialog() as Dialog
        // The loading dialog is read straight after the click, while the token is still being
        // fetched.
        assertEquals("拉取授权数据", loading.findViewById<TextView>(CoreR.id.tvContent).text)
        waitForTop<HomeVP>()
        assertEquals(known, UserHelper.info()!!.id)
    }

    @Test
    fun startRenewsTokenOfSignedInUserAndLoadsFeedEitherWay() {
        UserHelper.setIsAccept(false)
        launch()
        waitFor("feed signed out") { feed() > 1 }
        // A signed-out launch still loads the feed and stores an empty token.
        assertEquals("", UserHelper.token())

        val user = Server.signIn()
        launch()
        // The token stored after launch must differ from the one Server.signIn returned, which
        // shows it was renewed.
        waitFor("token renewed") { UserHelper.token().let { it.isNotEmpty() && it != user.token } }
        waitFor("feed signed in") { feed() > 1 }
        assertEquals(user.gold.toString(), gold(R.id.tvAmount))
        // The renewed token is still accepted by the server for the same user id.
        assertEquals(user.id, Server.api("userInfo", token = UserHelper.token()).getAsJsonObject("data").get("id").asInt)
    }

    /**
     * Returns 0 until the list has an adapter.
     */
    private fun feed() = activity.findViewById<RecyclerView>(R.id.rvList).adapter?.itemCount ?: 0
}
