/*
 * Runs passport reading in native code over an IsoDep tag. Construction passes the passport
 * number, birth date, expiry date and a tag interface to native code and keeps the returned
 * handle. extractData runs the native read, which reports its result through the callback. clean
 * releases the handle, and the handle must not be used after that.
 */
package io.gallero.nfcscanner.passport

import android.nfc.tech.IsoDep
import io.gallero.core.GalleroSdkInternal
import io.gallero.nfcscanner.NfcTagInterface

@GalleroSdkInternal
internal class InternalPassportNfcScanner(private val isoDepTag: IsoDep, private val passportNumber: String, private val birthdate: String, private val expiryDate: String) {
    private val nfcTagInterface = NfcTagInterface(isoDepTag)
    private val nativePtr = ctorNative(passportNumber, birthdate, expiryDate, nfcTagInterface)

    fun extractData(nfcLoadCallback: PassportNfcLoadCallback) {
        if (isoDepTag.isConnected) {
            extractDataNative(nativePtr, nfcLoadCallback)
        } else {
            // A lost connection is reported as IO_ERROR without calling native code.
            nfcLoadCallback.onError(PassportNfcLoadErrorType.IO_ERROR)
        }
    }

    fun clean() {
        dtorNative(nativePtr)
    }

    private external fun ctorNative(
        passportNumber: String,
        birthdate: String,
        expiryDate: String,
        jniInterface: NfcTagInterface
    ): Long

    private external fun dtorNative(ptr: Long)
    private external fun extractDataNative(ptr: Long, nfcLoadCallback: PassportNfcLoadCallback)

    companion object {
        init {
            System.loadLibrary("nfcscanner")
        }
    }
}
