package io.gallero.nfcscanner

import android.nfc.tech.IsoDep
import java.io.IOException
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.ArgumentMatchers.any
import org.mockito.Mockito.`when`
import org.mockito.Mockito.mock
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NfcTagInterfaceTest {
    @Test
    fun sendCommandAnswersOnlyWhileTheTagWorks() {
        val tag = mock(IsoDep::class.java)
        val tagInterface = NfcTagInterface(tag)
        `when`(tag.isConnected).thenReturn(true)
        `when`(tag.transceive(any())).thenReturn(byteArrayOf(1, 2, 3))
        assertArrayEquals(byteArrayOf(1, 2, 3), tagInterface.sendCommand(byteArrayOf(0)))
        `when`(tag.isConnected).thenReturn(false)
        assertArrayEquals(byteArrayOf(0, 0), tagInterface.sendCommand(byteArrayOf(0)))
        `when`(tag.isConnected).thenReturn(true)
        `when`(tag.transceive(any())).thenThrow(IOException())
        assertArrayEquals(byteArrayOf(0, 0), tagInterface.sendCommand(byteArrayOf(0)))
    }
}
