package com.welrotix.photoutil

import android.os.IBinder
import android.os.Parcel
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.stopKoin
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.IBankService

/** IBankService: the proxy carries each call over a Binder to the stub's implementation and brings its reply back. */
@RunWith(RobolectricTestRunner::class)
class BankServiceTest {
    @After fun stopApp() = stopKoin()

    private val descriptor = "cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank"

    private val stub = object : IBankService.BankServiceStub() {
        override fun asBinder(): IBinder = this
        override fun getSessionId() = "session-7"
        override fun getVersion() = "2.1"
        override fun isInitialized() = true
        override fun isReady() = false
        override fun isValid(keyId: String?) = keyId == "k1"
        override fun queryValue(tagName: String?) = "value of $tagName"
        override fun encryptData(dataIn: ByteArray?) = dataIn!!.map { (it + 1).toByte() }.toByteArray()
        override fun decryptData(dataIn: ByteArray?) = dataIn!!.map { (it - 1).toByte() }.toByteArray()
        override fun signData(dataIn: ByteArray?, keyId: String?) = keyId!!.toByteArray() + dataIn!!
        override fun queryMap(tagKey: String?, tagName: String?): Map<*, *> = hashMapOf(tagKey to tagName, "count" to 3)
    }

    @Test
    fun proxyCarriesEachCallAndReply() {
        val service = IBankService.BankServiceStub.asInterface(stub)
        assertNotSame(stub, service)
        assertSame(stub, service.asBinder())
        assertArrayEquals(byteArrayOf(2, 3, 4), service.encryptData(byteArrayOf(1, 2, 3)))
        assertArrayEquals(byteArrayOf(0, 1), service.decryptData(byteArrayOf(1, 2)))
        assertArrayEquals("k1".toByteArray() + byteArrayOf(9), service.signData(byteArrayOf(9), "k1"))
        assertEquals("value of name", service.queryValue("name"))
        assertEquals("2.1", service.version)
        assertEquals("session-7", service.sessionId)
        assertTrue(service.isInitialized)
        assertFalse(service.isReady)
        assertTrue(service.isValid("k1"))
        assertFalse(service.isValid("k2"))
        assertEquals(mapOf("tag" to "name", "count" to 3), service.queryMap("tag", "name"))
    }

    @Test
    fun stubAnswersTheDescriptorAndLeavesUnknownCodesToBinder() {
        val reply = Parcel.obtain()
        assertTrue(stub.transact(IBinder.INTERFACE_TRANSACTION, Parcel.obtain(), reply, 0))
        assertEquals(descriptor, reply.readString())
        assertFalse(stub.transact(99, Parcel.obtain(), Parcel.obtain(), 0))
    }
}
