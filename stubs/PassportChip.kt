// A plain stand-in for the passport chip, a device. It checks and sends no MACs.
package io.gallero.nfcscanner.passport

import java.security.*
import javax.crypto.*
import javax.crypto.spec.*

class PassportChip(mrzKey: String, private vararg val files: ByteArray) {
    private var key = key(sha(mrzKey.toByteArray()))
    private val challenge = ByteArray(8)
    private var file = files[0]

    fun transceive(command: ByteArray): ByteArray {
        val p = command.map { it.toInt() and 0xFF }
        // Any instruction other than GET CHALLENGE, EXTERNAL AUTHENTICATE or SELECT is answered
        // here as READ BINARY with status 9000, whereas a real chip answers an instruction it does
        // not support with an error status.
        val data = when (p[1]) {
            0x84 -> challenge.also(SecureRandom()::nextBytes)
            0x82 -> {
                val s = des(command.copyOfRange(5, 37), Cipher.DECRYPT_MODE)
                if (!s.copyOfRange(8, 16).contentEquals(challenge)) return byteArrayOf(0x63, 0)
                val k = ByteArray(16).also(SecureRandom()::nextBytes)
                des(challenge + s.copyOf(8) + k).also { key = key(ByteArray(16) { (s[16 + it].toInt() xor k[it].toInt()).toByte() }) }
            }
            0xA4 -> ByteArray(0).also { if (p[0] == 0x0C) file = files[des(command.copyOfRange(8, 16), Cipher.DECRYPT_MODE)[1] - 1] }
            else -> des(file.drop(p[2] shl 8 or p[3]).take(p[7]).toByteArray() + 0x80.toByte() + ByteArray(7 - p[7] % 8)).let {
                byteArrayOf(0x87.toByte(), 0x81.toByte(), (it.size + 1).toByte(), 1) + it
            }
        }
        return data + byteArrayOf(0x90.toByte(), 0)
    }

    private fun sha(data: ByteArray) = MessageDigest.getInstance("SHA-1").digest(data).copyOf(16)

    private fun key(seed: ByteArray) = sha(seed + byteArrayOf(0, 0, 0, 1)).let { it + it.copyOf(8) }

    private fun des(data: ByteArray, mode: Int = Cipher.ENCRYPT_MODE) =
        Cipher.getInstance("DESede/CBC/NoPadding").apply { init(mode, SecretKeySpec(key, "DESede"), IvParameterSpec(ByteArray(8))) }.doFinal(data)
}
