/*
 * Runs a media-projection foreground service that turns the consent intent into a MediaProjection,
 * records other apps' media, game and unknown-usage playback as 48 kHz mono 16-bit PCM, and
 * appends it to SystemAudioBuffer from a reader thread. onStartCommand reports 0 or 1 with an
 * "error" message through the ResultReceiver extra and calls stopSelf on any failure. Every stop
 * path (projection end, track release, read error, task removal, stopService) ends in onDestroy,
 * which ends the buffer, stops and releases the recorder, stops the projection and invokes
 * stopped.
 */
package org.zenbedex.app

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioPlaybackCaptureConfiguration
import android.media.AudioRecord
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Process
import android.os.ResultReceiver
import com.dorvitix.reactnative.SystemAudioBuffer
import com.gardalor.WebRTCModule.SystemAudioTrackRegistry

class SystemAudioService : Service() {
  companion object {
    /**
     * Set by SystemAudioModule; invoked at the end of onDestroy.
     */
    var stopped: (() -> Unit)? = null
  }

  private var projection: MediaProjection? = null
  private var recorder: AudioRecord? = null
  /**
   * Volatile because the reader thread reads it while onDestroy clears it on the main thread.
   */
  @Volatile private var running = false
  private var reader: Thread? = null

  override fun onBind(intent: Intent?): IBinder? = null

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    // Without API 29, an intent, or while already running, nothing is started, no result is sent,
    // and stopSelf ends the service.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || intent == null || running) {
      stopSelf()
      return START_NOT_STICKY
    }
    val result = intent.getParcelableExtra<ResultReceiver>("result")
    try {
      val channel = NotificationChannel(
        "zenbedex-device-audio",
        "Device audio sharing",
        NotificationManager.IMPORTANCE_LOW,
      )
      getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
      // Must come before getMediaProjection, which requires a foreground service of the media
      // projection type.
      startForeground(7402, Notification.Builder(this, channel.id)
        .setSmallIcon(android.R.drawable.ic_media_play)
        .setContentTitle("Zenbedex · Sharing device audio")
        .setContentText("Other apps' eligible audio is on air. Stop sharing in Zenbedex or system capture controls.")
        .setOngoing(true)
        .build(),
        ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION,
      )

      val consent = intent.getParcelableExtra<Intent>("consent")
        ?: throw IllegalStateException("Missing capture consent")
      val mediaProjection = getSystemService(MediaProjectionManager::class.java)
        .getMediaProjection(Activity.RESULT_OK, consent)
      projection = mediaProjection
      // When the system or user ends the projection, the service stops and onDestroy cleans up.
      mediaProjection.registerCallback(object : MediaProjection.Callback() {
        override fun onStop() { stopSelf() }
      }, Handler(Looper.getMainLooper()))

      // Excludes this app's own uid so its own playback is not captured.
      val capture = AudioPlaybackCaptureConfiguration
        .Builder(mediaProjection)
        .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
        .addMatchingUsage(AudioAttributes.USAGE_GAME)
        .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
        .excludeUid(Process.myUid())
        .build()
      val minimum = AudioRecord.getMinBufferSize(
        48_000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
      )
      // getMinBufferSize returns a negative error code for unsupported formats, and sizes above
      // 192,000 bytes are also refused.
      if (minimum <= 0 || minimum > 192_000) {
        throw IllegalStateException("Unsupported playback audio format")
      }
      // The buffer is twice the minimum but at least 1,920 bytes (20 ms of 48 kHz 16-bit mono); a
      // minimum of 3,840 gives 7,680.
      val audioRecord = AudioRecord.Builder()
        .setAudioPlaybackCaptureConfig(capture)
        .setAudioFormat(AudioFormat.Builder()
          .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
          .setSampleRate(48_000)
          .setChannelMask(AudioFormat.CHANNEL_IN_MONO)
          .build())
        .setBufferSizeInBytes((minimum * 2).coerceAtLeast(1_920))
        .build()
      recorder = audioRecord
      check(audioRecord.state == AudioRecord.STATE_INITIALIZED) {
        "Playback capture could not initialize"
      }

      // Stops the service once the track consuming this audio is released, posting stopSelf to the
      // main looper.
      SystemAudioTrackRegistry.onReleased = Runnable {
        Handler(Looper.getMainLooper()).post { stopSelf() }
      }
      SystemAudioBuffer.begin()
      audioRecord.startRecording()
      check(audioRecord.recordingState == AudioRecord.RECORDSTATE_RECORDING)

      running = true
      val thread = Thread({
        // 480 samples are 10 ms of audio at 48 kHz.
        val buffer = ShortArray(480)
        while (running) {
          val count = audioRecord.read(buffer, 0, buffer.size, AudioRecord.READ_BLOCKING)
          if (count > 0) {
            // Rechecks running so a read that returns during onDestroy does not append after the
            // buffer has ended.
            if (running) SystemAudioBuffer.append(buffer, count)
          } else if (running) {
            // A non-positive read while still running is a capture failure, so the service stops
            // itself; after onDestroy cleared running, the loop just exits.
            Handler(Looper.getMainLooper()).post { stopSelf() }
            return@Thread
          } else break
        }
      }, "DeviceAudioCapture")
      reader = thread
      thread.start()
      // Success is reported only after recording and the reader thread have both started.
      result?.send(0, Bundle())
    } catch (error: Exception) {
      // The message can be null, in which case the module falls back to its default text.
      result?.send(1, Bundle().apply {
        putString("error", error.message)
      })
      stopSelf()
    }
    return START_NOT_STICKY
  }

  override fun onTaskRemoved(rootIntent: Intent?) { stopSelf() }

  override fun onDestroy() {
    running = false
    SystemAudioBuffer.end()
    SystemAudioTrackRegistry.onReleased = null
    // Stopping first releases the blocking read; the join of up to one second keeps the thread
    // from reading a released recorder.
    try { recorder?.stop() } catch (_: Exception) {}
    reader?.join(1_000)
    recorder?.release()
    recorder = null
    projection?.stop()
    projection = null
    // Runs before stopForeground so the module learns of the stop while the service is still
    // tearing down.
    stopped?.invoke()
    stopForeground(STOP_FOREGROUND_REMOVE)
    super.onDestroy()
  }
}
