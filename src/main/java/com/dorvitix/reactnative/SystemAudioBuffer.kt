/*
 * Replaces microphone capture with shared device audio. append stores 16-bit samples in a ring
 * buffer, and onBuffer, called by the audio device module, drains that buffer into the recording
 * buffer at a step of 48000/rate samples per output frame. begin and end switch sharing on and off
 * and turn the module's own recording off and on. bind stores the module so those switches reach
 * it. All ring-buffer state is changed only under the object's lock.
 */
package com.dorvitix.reactnative

import android.media.AudioFormat
import com.gardalor.WebRTCModule.SystemAudioTrackRegistry
import java.nio.ByteBuffer
import org.webrtc.audio.JavaAudioDeviceModule

/**
 * Buffers shared device audio and writes it into the audio device module's
 * recording buffers in place of microphone input, resampled from 48 kHz to the
 * driver's sample rate. While sharing, the module's own recording is disabled.
 */
object SystemAudioBuffer : JavaAudioDeviceModule.AudioBufferCallback {
  @Volatile
  var active = false
    private set

  private const val FRAMES = 1_920
  /**
   * Ring buffer of 9600 samples. head is the oldest unread index and used is the unread count, so
   * writes land at (head + used) mod size.
   */
  private val out = ShortArray(FRAMES * 5)
  private var head = 0
  private var used = 0
  private var fraction = 0.0
  private var adm: JavaAudioDeviceModule? = null

  @JvmStatic
  @Synchronized
  fun bind(value: JavaAudioDeviceModule) {
    adm = value
    // Applies the current state when binding, so a module bound during a share starts with
    // recording disabled.
    value.setAudioRecordEnabled(!active)
  }

  @JvmStatic
  @Synchronized
  fun begin() {
    check(!active) { "Device audio is already sharing" }
    check(SystemAudioTrackRegistry.isActive()) { "Device audio input was not reserved" }
    head = 0; used = 0; fraction = 0.0; active = true
    adm?.setAudioRecordEnabled(false)
  }

  @JvmStatic
  @Synchronized
  fun end() {
    SystemAudioTrackRegistry.end()
    active = false
    head = 0; used = 0; fraction = 0.0
    adm?.setAudioRecordEnabled(true)
  }

  @Synchronized
  fun append(input: ShortArray, count: Int) {
    if (!active) return
    // A block that does not fit in free space drops the whole backlog instead of partly
    // overwriting it. For example, with 9000 samples unread, a 1000-sample block empties the
    // buffer first.
    if (count > out.size - used) { head = 0; used = 0; fraction = 0.0 }
    for (i in 0 until count.coerceAtMost(out.size)) out[(head + used++) % out.size] = input[i]
  }

  @Synchronized
  override fun onBuffer(buffer: ByteBuffer, format: Int, channels: Int,
    rate: Int, bytes: Int, time: Long): Long {
    if (!active) return time
    buffer.clear()
    val bytesPerSample = when (format) {
      AudioFormat.ENCODING_PCM_16BIT -> 2
      AudioFormat.ENCODING_PCM_FLOAT -> 4
      else -> 1
    }
    val frames = buffer.capacity() / (channels.coerceAtLeast(1) * bytesPerSample)
    for (frame in 0 until frames) {
      // On underrun the frame is silent and head does not move.
      val pcm: Short = if (used > 0) out[head] else 0
      repeat(channels) {
        when (format) {
          AudioFormat.ENCODING_PCM_16BIT -> {
            buffer.put((pcm.toInt() and 0xFF).toByte())
            buffer.put((pcm.toInt() shr 8).toByte())
          }
          AudioFormat.ENCODING_PCM_FLOAT -> {
            val sample = java.lang.Float.floatToIntBits(pcm / 32768f)
            repeat(4) { buffer.put((sample shr (it * 8)).toByte()) }
          }
          else -> buffer.put(((pcm.toInt() shr 8) + 128).toByte())
        }
      }
      // At 16000 Hz each frame advances 3.0, so three samples are consumed and one is kept. At
      // 44100 Hz it advances about 1.088, so every eleventh or twelfth frame skips an extra
      // sample. At 96000 Hz it advances 0.5, so each sample repeats twice.
      fraction += 48_000.0 / rate.coerceAtLeast(1)
      // Capped at used so head never passes unwritten data.
      val take = fraction.toInt().coerceAtMost(used)
      head = (head + take) % out.size; used -= take
      fraction -= fraction.toInt()
    }
    while (buffer.hasRemaining()) buffer.put(0)
    buffer.rewind()
    return System.nanoTime()
  }
}
