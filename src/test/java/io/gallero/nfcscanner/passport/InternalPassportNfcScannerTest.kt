package io.gallero.nfcscanner.passport

import android.nfc.tech.IsoDep
import io.gallero.nfcscanner.NfcTagInterface
import io.gallero.nfcscanner.passport.PassportNfcLoadErrorType.*
import java.io.IOException
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito.*
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InternalPassportNfcScannerTest {
    // What the callback gets from reading a tag that is connected or not and answers each command with `answer`.
    private fun read(connected: Boolean, answer: (ByteArray) -> ByteArray): Any {
        val tag = mock(IsoDep::class.java)
        val callback = mock(PassportNfcLoadCallback::class.java)
        `when`(tag.isConnected).thenReturn(connected)
        `when`(tag.transceive(any())).thenAnswer { answer(it.getArgument(0)) }
        InternalPassportNfcScanner(tag, "L898902C3", "740812", "120415").run {
            extractData(callback)
            clean()
        }
        return mockingDetails(callback).invocations.single().arguments[0]
    }

    @Test
    fun failuresGiveTheirErrors() {
        assertEquals(IO_ERROR, read(false) { byteArrayOf(0x90.toByte(), 0) })
        assertEquals(IO_ERROR, read(true) { throw IOException() })
        // SELECT and GET CHALLENGE succeed; MUTUAL AUTHENTICATE is refused, or the tag is lost there.
        for ((answer, error) in listOf(byteArrayOf(0x63, 0) to AUTHENTICATION_ERROR, null to IO_ERROR)) {
            assertEquals(error, read(true) { if (it[1] == 0x82.toByte()) answer ?: throw IOException() else ByteArray(8) + byteArrayOf(0x90.toByte(), 0) })
        }
    }

    @Test
    fun sendCommandAnswersZerosWhenTheTagFails() {
        val tag = mock(IsoDep::class.java)
        `when`(tag.transceive(any())).thenReturn(byteArrayOf(1, 2)).thenThrow(IOException())
        assertArrayEquals(byteArrayOf(0, 0), NfcTagInterface(tag).sendCommand(byteArrayOf()))
        `when`(tag.isConnected).thenReturn(true)
        assertArrayEquals(byteArrayOf(1, 2), NfcTagInterface(tag).sendCommand(byteArrayOf()))
        assertArrayEquals(byteArrayOf(0, 0), NfcTagInterface(tag).sendCommand(byteArrayOf()))
    }

    @Test
    fun integerKeysBecomeFieldNamesAndOutOfRangeUnknown() {
        for (i in -1..21) {
            assertEquals(NFCDatagroupDG1FieldName.values().getOrElse(i) { NFCDatagroupDG1FieldName.Unknown }, PassportNfcDg1DataItem(i, "").key)
            assertEquals(NFCDatagroupDG2FieldName.values().getOrElse(i) { NFCDatagroupDG2FieldName.Unknown }, PassportNfcDg2DataItem(i, "").key)
        }
    }

    @Test
    fun dataEqualityGoesByArrayContent() {
        val (a, b, c, none) = listOf("A", "A", "B", null).map { PassportNfcData(it?.let { arrayOf(PassportNfcDg1DataItem(2, it)) }, arrayOf(), null) }
        assertEquals(a, b)
        assertEquals(a.hashCode(), b.hashCode())
        assertEquals(none, none.copy())
        assertNotEquals(a, c)
        assertNotEquals(a, none)
        assertNotEquals(none, a)
    }
}
