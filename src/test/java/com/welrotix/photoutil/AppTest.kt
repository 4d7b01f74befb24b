package com.welrotix.photoutil

import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.MotionEvent
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.welrotix.photoutil.ui.MainActivity
import com.welrotix.photoutil.ui.login.bean.UserInfoBean
import com.welrotix.photoutil.utils.UserHelper
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowView
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import stubserver.StubServer

/** Calls the stub server as another client would, and signs a new user in as the app stores a session. */
internal object Server {
    /**
     * Port 8091 must match the one base_url names, since the app and this helper reach the same
     * stub server.
     */
    fun api(name: String, body: String = "{}", token: String? = null): JsonObject {
        val c = URL("http://localhost:8091/api/$name").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        // Sent as the app's interceptor sends it, in the "token" header.
        token?.let { c.setRequestProperty("token", it) }
        c.outputStream.use { it.write(body.toByteArray()) }
        return JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject
    }

    /** A new user through the login endpoint (type 1). */
    fun signIn(): UserInfoBean {
        // The user comes from the response's "data" field, the same envelope ApiResponse maps.
        val info = Gson().fromJson(api("login", """{"type":"1"}""").get("data"), UserInfoBean::class.java)
        UserHelper.setToken(info.token)
        UserHelper.setInfo(info)
        return info
    }
}

/** Runs the app under Robolectric against the stub server on the port the base_url setting names. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        /**
         * One server per test class, shared by all its tests.
         */
        @BeforeClass @JvmStatic fun startServer() = StubServer.start(8091)
        @AfterClass @JvmStatic fun stopServer() = StubServer.stop()
    }

    lateinit var activity: MainActivity

    /** The display's part: views are drawn and their animations run as on a device. */
    @Before fun display() {
        ShadowView.setUseRealViewAnimations(true)
        ShadowView.setUseRealDrawTraversals(true)
    }

    private val launched = mutableListOf<ActivityController<MainActivity>>()

    /** Ends the test's activities, so no screen of it observes the app's shared LiveData later; each test's App starts Koin again. */
    @After fun finish() {
        // runCatching keeps an activity the test already destroyed from failing the teardown.
        launched.forEach { runCatching { it.pause().stop().destroy() } }
        org.koin.core.context.stopKoin()
    }

    fun launch(): MainActivity {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().also { launched += it }.get()
        idle()
        // The device's part: it announces the connected network to the callbacks registered.
        val cm = activity.getSystemService(ConnectivityManager::class.java)
        // Robolectric's shadow has no real network, so the test reports the active network to each
        // registered callback itself.
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(cm.activeNetwork!!) }
        idle()
        return activity
    }

    /** Runs the main looper and its clock, letting background calls land, until [done] holds. */
    fun waitFor(what: String = "condition", timeoutMs: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // The looper is idled before each check, so at least one turn runs even if the
            // condition already holds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The last visible fragment added counts as the one on top.
     */
    fun top(): Fragment? = activity.supportFragmentManager.fragments.lastOrNull { it.isVisible }

    inline fun <reified T : Fragment> waitForTop(): T {
        waitFor(T::class.java.simpleName) { top() is T }
        return top() as T
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun <V : View> Fragment.view(id: Int): V = requireView().findViewById(id)

    /** A finger tap on the word inside the text view, where LinkMovementMethod finds its link. */
    fun tapWord(tv: TextView, word: String) {
        // The +1 puts the offset inside the word rather than on its left edge.
        val off = tv.text.indexOf(word) + 1
        val line = tv.layout.getLineForOffset(off)
        val x = tv.layout.getPrimaryHorizontal(off) + tv.totalPaddingLeft
        // Vertical middle of the word's line, shifted by the view's top padding.
        val y = (tv.layout.getLineTop(line) + tv.layout.getLineBottom(line)) / 2f + tv.totalPaddingTop
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) touch(tv, action, x, y)
    }

    fun click(v: View) { v.performClick(); idle() }

    /** One touch event on [v] at (x, y), as a finger gives it. */
    fun touch(v: View, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        // Down time equals event time and there is no meta state, as for a single finger event.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
        idle()
    }

    /** A finger pulling down from the top of [v], as a pull to refresh. */
    fun pullDown(v: View) {
        val x = v.width / 2f
        touch(v, MotionEvent.ACTION_DOWN, x, 10f)
        // Ten moves of 40 px take the finger from y 10 to y 410, a 400 px drag.
        for (i in 1..10) touch(v, MotionEvent.ACTION_MOVE, x, 10f + i * 40f)
        touch(v, MotionEvent.ACTION_UP, x, 410f)
    }
}
