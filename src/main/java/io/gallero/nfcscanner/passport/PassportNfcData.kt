/*
 * Holds the result of a passport read: two optional arrays of data group items and an optional
 * face image. equals and hashCode compare the arrays by their contents, not by identity, so two
 * reads with the same items compare equal.
 */
package io.gallero.nfcscanner.passport

import android.graphics.Bitmap

@Suppress("ArrayInDataClass") // suppression to avoid warning regarding array being data class member
data class PassportNfcData(
    val dg1Data: Array<PassportNfcDg1DataItem>?,
    val dg2Data: Array<PassportNfcDg2DataItem>?,
    val dg2Image: Bitmap?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PassportNfcData

        if (dg1Data != null) {
            if (other.dg1Data == null) return false
            if (!dg1Data.contentEquals(other.dg1Data)) return false
        } else if (other.dg1Data != null) return false
        if (dg2Data != null) {
            if (other.dg2Data == null) return false
            if (!dg2Data.contentEquals(other.dg2Data)) return false
        } else if (other.dg2Data != null) return false
        // Unlike the arrays, the bitmap goes through its own equals rather than an
        // element-by-element check.
        if (dg2Image != other.dg2Image) return false

        return true
    }

    override fun hashCode(): Int {
        // A null array counts as 0, which agrees with equals treating two nulls as equal.
        var result = dg1Data?.contentHashCode() ?: 0
        result = 31 * result + (dg2Data?.contentHashCode() ?: 0)
        result = 31 * result + (dg2Image?.hashCode() ?: 0)
        return result
    }
}
