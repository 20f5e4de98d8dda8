/*
 * Exposes start and stop to JavaScript. start launches LiveAudioService with the publishing flag
 * and a result receiver. Its promise settles only when the service reports back or the launch
 * throws.
 */
package org.zenbedex.app

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

/** Starts and stops the foreground live-audio service. */
class LiveAudioModule(private val context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
  override fun getName(): String = "ZenbedexLiveAudio"

  @ReactMethod
  fun start(publishing: Boolean, promise: Promise) {
    try {
      val intent = Intent(context, LiveAudioService::class.java)
        .putExtra("publishing", publishing)
        .putExtra("result", object : ResultReceiver(Handler(Looper.getMainLooper())) {
          // Code 0 means the service reached the foreground, and any other code rejects; this runs
          // on the main thread.
          override fun onReceiveResult(code: Int, data: Bundle?) {
            if (code == 0) promise.resolve(null)
            else promise.reject("LIVE_AUDIO_BACKGROUND", "Keep the app open to continue this audio session.")
          }
        })
      // On Android 8 and later the service must then call startForeground, which it does on every
      // start.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(intent) else context.startService(intent)
    } catch (error: Exception) {
      promise.reject("LIVE_AUDIO_BACKGROUND", "Keep the app open to continue this audio session.", error)
    }
  }

  @ReactMethod
  fun stop(promise: Promise) {
    context.stopService(Intent(context, LiveAudioService::class.java))
    // Resolves without waiting for the service to finish stopping.
    promise.resolve(null)
  }
}
