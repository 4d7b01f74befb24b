/*
 * Exercises AdaPay.doPay under Robolectric against an in-process HTTP server answering the
 * payment's query_url. Each test feeds JSON built by payment() and reads outcomes from the results
 * the callback collects. Tests change answer to steer what polling sees and use hits to tell
 * whether queries happened. waitFor turns the main looper in 50 ms steps so background replies and
 * delayed polls land. After each test the server closes and Koin stops.
 */
package com.welrotix.photoutil

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import com.selrelia.android.adapay.AdaPay
import com.selrelia.android.adapay.AdapayResultActivity
import com.selrelia.android.adapay.PayCallback
import com.selrelia.android.adapay.bean.PayResult
import com.selrelia.android.adapay.bean.ResponseCode.CANCEL
import com.selrelia.android.adapay.bean.ResponseCode.FAILED
import com.selrelia.android.adapay.bean.ResponseCode.PARAM_ERROR
import com.selrelia.android.adapay.bean.ResponseCode.PENDING
import com.selrelia.android.adapay.bean.ResponseCode.SUCCESS
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.stopKoin
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration

/** AdaPay.doPay as a library caller uses it, against a small local query_url server. */
@RunWith(RobolectricTestRunner::class)
class AdaPayTest {
    @Volatile private var answer = 200 to """{"status":"pending"}"""
    /**
     * Incremented only on the server's dispatch thread, since no executor is set, and read by the
     * test thread.
     */
    @Volatile private var hits = 0
    /**
     * Port 0 lets the OS pick a free loopback port, which url then reads back.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/query") { ex ->
            hits++
            val (code, body) = answer
            val bytes = body.toByteArray()
            // The length is the byte count, not the character count, because the Chinese messages
            // take several UTF-8 bytes per character.
            ex.sendResponseHeaders(code, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        start()
    }
    private val url = "http://localhost:${server.address.port}/query"
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val results = mutableListOf<PayResult>()
    private val callback = PayCallback { results.add(it) }

    @After fun stop() {
        server.stop(0)
        stopKoin()
    }

    /**
     * A successful creation for the given channel with query_url pointing at the local server;
     * extra is spliced before the closing brace to add keys such as expend or prod_mode.
     */
    private fun payment(channel: String, extra: String = "") =
        """{"id":"pay_1","status":"succeeded","pay_channel":"$channel","order_no":"O1","pay_amt":"0.01","query_url":"$url"$extra}"""

    /**
     * Reads a private PayResult field reflectively, since only resultCode has a getter.
     */
    private fun PayResult.field(name: String) = PayResult::class.java.getDeclaredField(name).apply { isAccessible = true }.get(this)
    private fun reported() = results.map { it.resultCode to it.field("resultMsg") }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            // idleFor advances the paused looper clock 50 ms per turn so delayed poll posts fire;
            // the real sleep gives server and background threads time to answer. The loop gives up
            // after 10 s of wall time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    @Test
    fun alipayOpensTheAppThenPollsUntilSucceeded() {
        AdaPay.doPay(activity, payment("alipay", ""","expend":{"pay_info":"PI"}"""), callback)
        assertEquals("alipays://platformapi/startapp?saId=10000007&qrcode=PI", shadowOf(activity).nextStartedActivity.dataString)
        // Two or more pending answers before the switch show that polling repeats rather than
        // stopping at the first pending, and pending never reaches the callback.
        waitFor { hits >= 2 }
        assertTrue(results.isEmpty())
        answer = 200 to """{"status":"succeeded"}"""
        waitFor { results.isNotEmpty() }
        val r = results.single()
        assertEquals(listOf(SUCCESS, "支付成功", "pay_1", "O1", "0.01"), listOf(r.resultCode) + listOf("resultMsg", "id", "orderNo", "amount").map { r.field(it) })
    }

    @Test
    fun badParametersAndFailedCreationAreReported() {
        // Null activity and empty payment are parameter errors. Unparsable JSON, a failed creation
        // and a creation left pending are FAILED, with error_msg used when present; drop(1) skips
        // the null-activity message.
        AdaPay.doPay(null, payment("alipay_qr"), callback)
        AdaPay.doPay(activity, "", callback)
        AdaPay.doPay(activity, "not json", callback)
        AdaPay.doPay(activity, """{"status":"failed","error_msg":"余额不足"}""", callback)
        AdaPay.doPay(activity, """{"status":"pending"}""", callback)
        assertEquals(listOf(PARAM_ERROR, PARAM_ERROR, FAILED, FAILED, FAILED), results.map { it.resultCode })
        assertEquals(listOf("参数错误", "创建支付失败", "余额不足", "创建支付失败"), reported().drop(1).map { it.second })
        // None of these rejected calls reaches the server.
        assertEquals(0, hits)
    }

    @Test
    fun qrAndScanChannelsPollUntilFailedOrTimeOut() {
        // A 400 status with a failed body ends polling, and its error_msg is the reported message.
        answer = 400 to """{"status":"failed","error_msg":"用户未支付"}"""
        AdaPay.doPay(activity, payment("wx_qr"), callback)
        waitFor { results.size == 1 }
        answer = 200 to """{"status":"pending"}"""
        val start = SystemClock.uptimeMillis()
        val before = hits
        // With 3 as the extra argument, a payment still pending is reported as PENDING after at
        // least 3000 ms of looper time and one or more queries.
        AdaPay.doPay(activity, 3, payment("alipay_scan"), callback)
        waitFor { results.size == 2 }
        assertTrue(SystemClock.uptimeMillis() - start >= 3000 && hits - before >= 1)
        // Without a query_url nothing can be polled, so the QR channel reports PENDING at once,
        // before the assertion below runs.
        AdaPay.doPay(activity, payment("union_qr").replace(url, ""), callback)
        assertEquals(listOf(FAILED to "用户未支付", PENDING to "支付处理中", PENDING to "支付处理中"), reported())
    }

    @Test
    fun launchingWithoutPayInfoFails() {
        AdaPay.doPay(activity, payment("alipay"), callback)
        AdaPay.doPay(activity, payment("union", ""","expend":{}"""), callback)
        AdaPay.doPay(activity, payment("alipay", ""","expend":{"qrcode_url":"q"}"""), callback)
        // A launching channel with no expend, an empty expend or only qrcode_url fails before any
        // activity is started.
        assertEquals(List(3) { FAILED to "支付信息为空" }, reported())
        assertNull(shadowOf(activity).nextStartedActivity)
        // With prod_mode "false", an https pay_info is opened as a web page with the payment id,
        // channel and return scheme appended.
        AdaPay.doPay(activity, payment("alipay", ""","prod_mode":"false","expend":{"pay_info":"https://pay.test/p"}"""), callback)
        assertEquals("https://pay.test/p?payment_id=pay_1&pay_channel=alipay&scheme=adapay://demo", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun resultActivityMapsThePluginsAnswer() {
        // The union channel opens the plugin page, so nothing is reported until that page answers.
        AdaPay.doPay(activity, payment("union", ""","expend":{"pay_info":"tn"}"""), callback)
        assertTrue(results.isEmpty())
        val page = Robolectric.buildActivity(AdapayResultActivity::class.java).setup().get()
        // Simulates the plugin returning to AdapayResultActivity with request code 10 and an
        // optional pay_result extra.
        fun reply(v: String?) = shadowOf(page).callOnActivityResult(10, Activity.RESULT_OK, v?.let { Intent().putExtra("pay_result", it) })
        listOf("cancel", "fail", "other", null).forEach { reply(it) }
        answer = 200 to """{"status":"succeeded"}"""
        reply("success")
        waitFor { results.size == 5 }
        // cancel maps to CANCEL and fail to FAILED with an empty message. An unknown value or a
        // missing extra gives 支付结果为空. success is reported only after the query confirms it, which
        // is why answer switches first.
        assertEquals(listOf(CANCEL to "支付已取消", FAILED to "", FAILED to "支付结果为空", FAILED to "支付结果为空", SUCCESS to "支付成功"), reported())
        // The result keeps the order number of the payment started earlier in the test.
        assertEquals("O1", results.first().field("orderNo"))
    }
}
