package io.gallero.nfcscanner.passport

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class PassportNfcDataTest {
    @Test
    fun integerKeysBecomeFieldNamesAndOutOfRangeGivesUnknown() {
        for (i in 0..14) assertEquals(NFCDatagroupDG1FieldName.values()[i], PassportNfcDg1DataItem(i, "").key)
        for (i in 0..20) assertEquals(NFCDatagroupDG2FieldName.values()[i], PassportNfcDg2DataItem(i, "").key)
        for (i in listOf(-1, 15)) assertEquals(NFCDatagroupDG1FieldName.Unknown, PassportNfcDg1DataItem(i, "").key)
        for (i in listOf(-1, 21)) assertEquals(NFCDatagroupDG2FieldName.Unknown, PassportNfcDg2DataItem(i, "").key)
    }

    @Test
    fun equalityGoesByArrayContentAndNullEqualsOnlyNull() {
        fun data(value: String?) = PassportNfcData(value?.let { arrayOf(PassportNfcDg1DataItem(2, it)) }, arrayOf(PassportNfcDg2DataItem(0, "1")), null)
        assertEquals(data("L898902C3"), data("L898902C3"))
        assertEquals(data("L898902C3").hashCode(), data("L898902C3").hashCode())
        assertEquals(data(null), data(null))
        assertNotEquals(data("L898902C3"), data("X"))
        assertNotEquals(data("L898902C3"), data(null))
        assertNotEquals(data(null), data("L898902C3"))
    }
}
