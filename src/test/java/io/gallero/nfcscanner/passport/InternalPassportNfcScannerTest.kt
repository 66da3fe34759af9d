/*
 * Runs the scanner against a simulated chip behind a mocked IsoDep tag, whose transceive answers
 * come from PassportChip. The helper read calls extractData then clean and returns the single
 * argument the callback received, which is either parsed data or an error type.
 */
package io.gallero.nfcscanner.passport

import android.nfc.tech.IsoDep
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito.*
import org.robolectric.RobolectricTestRunner

fun read(number: String, birthdate: String, expiry: String, connected: Boolean = true): Any {
    val dg1 = byteArrayOf(0x61, 0x5B, 0x5F, 0x1F, 0x58) + "P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<L898902C36UTO7408122F1204159ZE184226B<<<<<10".toByteArray()
    // The chip key joins the document number, birth date and expiry, each followed by its check
    // digit as it appears in the MRZ.
    val chip = PassportChip("L898902C3674081221204159", dg1, ClassLoader.getSystemResource("dg2.bin").readBytes())
    val tag = mock<IsoDep>()
    val callback = mock<PassportNfcLoadCallback>()
    `when`(tag.isConnected).thenReturn(connected)
    `when`(tag.transceive(any())).thenAnswer { chip.transceive(it.getArgument(0)) }
    InternalPassportNfcScanner(tag, number, birthdate, expiry).run { extractData(callback); clean() }
    return mockingDetails(callback).invocations.single().arguments[0]
}

@RunWith(RobolectricTestRunner::class)
class InternalPassportNfcScannerTest {
    @Test
    fun readsThePassportWithItsKeysOnly() {
        val data = read("L898902C3", "740812", "120415") as PassportNfcData
        val dg1 = "P UTO L898902C3 6 ZE184226B 740812 2 F 120415 9 UTO 0 ERIKSSON<<ANNA<MARIA 1".split(" ")
        // Dropping OptionalData2, and letting zip cut off Unknown, pairs fourteen names with
        // fourteen values in order.
        assertEquals((NFCDatagroupDG1FieldName.entries - NFCDatagroupDG1FieldName.OptionalData2).zip(dg1), data.dg1Data!!.map { it.key to it.value })
        val dg2 = "1 010 686 1 672 1 2 3 4 1 1 0 0 1 0 6 8 1 2 0 0".split(" ")
        assertEquals(NFCDatagroupDG2FieldName.entries.zip(dg2), data.dg2Data!!.map { it.key to it.value })
        assertEquals(6 to 8, data.dg2Image!!.run { width to height })
        // A birth date one day off gives a different key, so the chip rejects the authentication.
        assertEquals(PassportNfcLoadErrorType.AUTHENTICATION_ERROR, read("L898902C3", "740813", "120415"))
        assertEquals(PassportNfcLoadErrorType.IO_ERROR, read("L898902C3", "740812", "120415", false))
    }
}
