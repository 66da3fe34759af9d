/*
 * Sends raw command bytes to an IsoDep tag and hands back the tag's reply.
 */
package io.gallero.nfcscanner

import android.nfc.tech.IsoDep
import java.io.IOException

internal class NfcTagInterface(private val isoDepTag: IsoDep) {
    /**
     * Never throws on I/O trouble: a disconnected tag or an IOException both yield the two bytes
     * 0x00 0x00 instead of a reply.
     */
    fun sendCommand(rawCommand: ByteArray): ByteArray {
        if (isoDepTag.isConnected) {
            try {
                return isoDepTag.transceive(rawCommand)
            } catch (e: IOException) {
                return byteArrayOf(0x00, 0x00)
            }
        } else {
            return byteArrayOf(0x00, 0x00)
        }
    }

    // Formats the bytes as space-separated upper-case hex values, e.g. "0x0A 0xFF"
    private fun ByteArray.toHexString(): String {
        return joinToString(" ") { "0x" + it.toUByte().toString(16).uppercase().padStart(2, '0') }
    }
}
