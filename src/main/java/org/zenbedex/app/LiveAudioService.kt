/*
 * Runs a foreground service during a live audio session. Each start posts an ongoing notification
 * and promotes the service to the foreground. Once per instance, it also takes a partial wake lock
 * that a timer renews. The caller learns the outcome through the ResultReceiver extra: 0 for
 * success and 1 for failure. onDestroy stops the renewal and releases the lock.
 */
package org.zenbedex.app

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import android.os.ResultReceiver

/** Temporary foreground-audio keepalive for an active Zenbedex meeting. */
class LiveAudioService : Service() {
  private var wakeLock: PowerManager.WakeLock? = null
  private val renewalHandler = Handler(Looper.getMainLooper())
  private val renewWakeLock = object : Runnable {
    override fun run() {
      // Acquired with a 15-minute timeout and re-acquired every 10 minutes, so the lock stays
      // held, with a 5-minute margin, until onDestroy removes this callback.
      wakeLock?.acquire(15 * 60 * 1000L)
      renewalHandler.postDelayed(this, 10 * 60 * 1000L)
    }
  }

  override fun onBind(intent: Intent?): IBinder? = null

  override fun onDestroy() {
    renewalHandler.removeCallbacks(renewWakeLock)
    wakeLock?.takeIf { it.isHeld }?.release()
    wakeLock = null
    super.onDestroy()
  }

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    val manager = getSystemService(NotificationManager::class.java)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      manager.createNotificationChannel(
        NotificationChannel(
          "zenbedex-live-audio",
          "Live audio",
          NotificationManager.IMPORTANCE_LOW,
        ),
      )
    }
    val pending = packageManager.getLaunchIntentForPackage(packageName)?.let {
      PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }
    // A missing intent or extra counts as listening, not publishing.
    val publishing = intent?.getBooleanExtra("publishing", false) == true
    val notification = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Notification.Builder(this, "zenbedex-live-audio") else Notification.Builder(this))
      .setSmallIcon(android.R.drawable.ic_media_play)
      .setContentTitle("Zenbedex · Live audio")
      .setContentText(if (publishing) "Your microphone is broadcasting" else "Listening live · tap to return")
      .setContentIntent(pending)
      .setOngoing(true)
      .setCategory(Notification.CATEGORY_SERVICE)
      .build()
    val result = intent?.getParcelableExtra<ResultReceiver>("result")
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        // The microphone type is added only when publishing.
        val serviceType = ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK or
          (if (publishing) ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE else 0)
        startForeground(7401, notification, serviceType)
      } else {
        startForeground(7401, notification)
      }
      // Created once per service instance and not reference-counted, so the repeated acquires from
      // renewals need only the single release in onDestroy.
      if (wakeLock == null) {
        wakeLock = getSystemService(PowerManager::class.java)
          .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Zenbedex:MeetingAudio")
          .apply { setReferenceCounted(false) }
        renewWakeLock.run()
      }
      result?.send(0, Bundle())
    } catch (_: Exception) {
      // The failure is reported before the service stops itself.
      result?.send(1, Bundle())
      stopSelf()
    }
    // The system does not restart the service if the process is killed.
    return START_NOT_STICKY
  }
}
