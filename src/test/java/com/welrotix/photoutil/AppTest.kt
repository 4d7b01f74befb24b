package com.welrotix.photoutil

import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import com.welrotix.photoutil.ui.MainActivity
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowView
import java.time.Duration
import stubserver.StubServer

/** Runs the app under Robolectric against the stub server on the port the base_url setting names. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() = StubServer.start(8091)
        @AfterClass @JvmStatic fun stopServer() = StubServer.stop()
    }

    lateinit var activity: MainActivity

    /** The display's part: views are drawn and their animations run as on a device. */
    @Before fun display() {
        ShadowView.setUseRealViewAnimations(true)
        ShadowView.setUseRealDrawTraversals(true)
    }

    /** Each test's App starts Koin again in the same JVM. */
    @After fun stopKoin() = org.koin.core.context.stopKoin()

    fun launch(): MainActivity {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // The device's part: it announces the connected network to the callbacks registered.
        val cm = activity.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(cm.activeNetwork!!) }
        idle()
        return activity
    }

    /** Runs the main looper and its clock, letting background calls land, until [done] holds. */
    fun waitFor(what: String = "condition", timeoutMs: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun top(): Fragment? = activity.supportFragmentManager.fragments.lastOrNull { it.isVisible }

    inline fun <reified T : Fragment> waitForTop(): T {
        waitFor(T::class.java.simpleName) { top() is T }
        return top() as T
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun <V : View> Fragment.view(id: Int): V = requireView().findViewById(id)

    fun click(v: View) { v.performClick(); idle() }
}
