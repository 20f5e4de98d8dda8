/*
 * Tests the shared capture buffer from both ends. Samples go in through append, and they come out
 * through onBuffer, which fills a buffer in the driver's format. A share needs
 * SystemAudioTrackRegistry.begin to run before SystemAudioBuffer.begin. While a share lasts, the
 * bound module has its own recording turned off. The @After step ends any share, so each test
 * starts with the buffer's object state idle.
 */
package com.dorvitix.reactnative

import android.media.AudioFormat.ENCODING_PCM_16BIT
import android.media.AudioFormat.ENCODING_PCM_8BIT
import android.media.AudioFormat.ENCODING_PCM_FLOAT
import com.dorvitix.reactnative.SystemAudioBuffer.append
import com.gardalor.WebRTCModule.SystemAudioTrackRegistry
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.webrtc.audio.JavaAudioDeviceModule

/**
 * The WebRTC library's part: it binds its audio device module and calls onBuffer from its recording
 * thread with buffers in the driver's format.
 */
class SystemAudioBufferTest {
  private val adm = JavaAudioDeviceModule()

  @After
  fun end() = SystemAudioBuffer.end()

  private fun share() {
    SystemAudioTrackRegistry.begin()
    SystemAudioBuffer.begin()
  }

  /**
   * Asks onBuffer to fill a fresh little-endian buffer of this many bytes, as mono 16-bit at 48
   * kHz unless told otherwise.
   */
  private fun pull(bytes: Int, format: Int = ENCODING_PCM_16BIT, channels: Int = 1, rate: Int = 48_000): ByteBuffer {
    val buffer = ByteBuffer.allocate(bytes).order(ByteOrder.LITTLE_ENDIAN)
    SystemAudioBuffer.onBuffer(buffer, format, channels, rate, bytes, 0)
    return buffer
  }

  private fun ByteBuffer.shorts() = (0 until capacity() / 2).map { getShort(it * 2).toInt() }

  @Test
  fun aShareMovesAppendedSamplesOutThroughTheModule() {
    SystemAudioBuffer.bind(adm)
    share()
    assertFalse(adm.isAudioRecordEnabled)
    append(shortArrayOf(1, -2, 300), 3)
    // The three samples fill three of the four 16-bit slots in 8 bytes, and the last slot is
    // written as silence.
    assertEquals(listOf(1, -2, 300, 0), pull(8).shorts())
    SystemAudioBuffer.end()
    // Ending the share gives the module its recording back and also ends the registry's
    // reservation.
    assertTrue(adm.isAudioRecordEnabled)
    assertFalse(SystemAudioTrackRegistry.isActive())
  }

  @Test
  fun bindAppliesTheSharingState() {
    share()
    SystemAudioBuffer.bind(adm)
    assertFalse(adm.isAudioRecordEnabled)
    SystemAudioBuffer.end()
    // With no share running, binding turns recording back on, even for a module that had it turned
    // off.
    SystemAudioBuffer.bind(adm.apply { setAudioRecordEnabled(false) })
    assertTrue(adm.isAudioRecordEnabled)
  }

  @Test
  fun beginNeedsTheReservedInputAndNoShare() {
    assertThrows(IllegalStateException::class.java) { SystemAudioBuffer.begin() }
    SystemAudioBuffer.end()
    share()
    assertThrows(IllegalStateException::class.java) { SystemAudioBuffer.begin() }
  }

  @Test
  fun appendIgnoresSamplesWhileNotSharingAndDropsAllWhenFull() {
    append(shortArrayOf(5), 1)
    share()
    assertEquals(listOf(0), pull(2).shorts())
    // The 9,599 samples fit, but 2 more go past what the buffer holds, so the queued samples are
    // dropped and only 8 and 9 remain.
    append(ShortArray(9_599) { 7 }, 9_599)
    append(shortArrayOf(8, 9), 2)
    assertEquals(listOf(8, 9, 0), pull(6).shorts())
  }

  @Test
  fun onBufferLeavesTheBufferAloneWhileNotSharing() {
    val buffer = ByteBuffer.wrap(byteArrayOf(9, 9)).apply { position(1) }
    // While not sharing, onBuffer returns its last argument unchanged and touches neither the
    // buffer's position nor its contents.
    assertEquals(42L, SystemAudioBuffer.onBuffer(buffer, ENCODING_PCM_16BIT, 1, 48_000, 2, 42))
    assertEquals(1, buffer.position())
    assertEquals(9, buffer.get(0).toInt())
  }

  @Test
  fun onBufferWritesEveryChannelInTheDriversFormat() {
    share()
    append(shortArrayOf(16_384, -32_768, 256), 3)
    val float = pull(8, ENCODING_PCM_FLOAT, 2)
    // 16,384 over 32,768 is 0.5, and it is written to both channels of the one stereo frame.
    assertEquals(0.5f, float.getFloat(0))
    assertEquals(0.5f, float.getFloat(4))
    // -32,768 maps to 0 in unsigned 8-bit PCM, on each channel.
    assertEquals(listOf<Byte>(0, 0), pull(2, ENCODING_PCM_8BIT, 2).array().toList())
    val buffer = ByteBuffer.wrap(ByteArray(5) { 0x7F })
    SystemAudioBuffer.onBuffer(buffer, ENCODING_PCM_16BIT, 2, 48_000, 5, 0)
    // 256 goes out little-endian as 0 then 1 on each channel, even though this wrapped buffer is
    // big-endian. The fifth byte is too short for a frame and is zeroed.
    assertEquals(listOf<Byte>(0, 1, 0, 1, 0), buffer.array().toList())
    assertEquals(0, buffer.position())
  }

  @Test
  fun onBufferResamplesFrom48kHz() {
    share()
    append(shortArrayOf(1, 2, 3, 4, 5, 6), 6)
    // At 16 kHz each output sample takes every third input, so 1 to 6 give 1 and 4, and all six
    // inputs are used up.
    assertEquals(listOf(1, 4), pull(4, rate = 16_000).shorts())
    append(shortArrayOf(10, 20), 2)
    // At 96 kHz each input sample is written twice.
    assertEquals(listOf(10, 10, 20, 20), pull(8, rate = 96_000).shorts())
  }
}
