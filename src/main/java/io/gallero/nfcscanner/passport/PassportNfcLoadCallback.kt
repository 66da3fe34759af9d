/*
 * Receives a passport read's outcome: the data or an error type.
 */
package io.gallero.nfcscanner.passport

interface PassportNfcLoadCallback {
    fun onSuccess(data: PassportNfcData)
    fun onError(nfcLoadErrorType: PassportNfcLoadErrorType)
}
