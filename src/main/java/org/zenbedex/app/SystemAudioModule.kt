/*
 * Lets JavaScript start and stop capture of other apps' playback audio by driving
 * SystemAudioService. startSystemAudio opens the system screen-capture consent sheet, and the
 * activity listener passes the granted consent to the service together with a ResultReceiver that
 * settles the pending start promise. The service's static stopped callback comes back here to
 * reject any start still in progress, resolve waiting stop promises and emit systemAudioStopped to
 * JavaScript. All mutable fields change only on the main looper, and generation lets late results
 * from an abandoned start be ignored.
 */
package org.zenbedex.app

import android.app.Activity
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.BaseActivityEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.dorvitix.reactnative.SystemAudioBuffer
import java.util.concurrent.atomic.AtomicInteger

class SystemAudioModule(private val context: ReactApplicationContext) :
  ReactContextBaseJavaModule(context) {
  companion object {
    /**
     * Lives in the companion, so request codes keep advancing across module instances within the
     * process.
     */
    private val requests = AtomicInteger(0)
  }

  private val main = Handler(Looper.getMainLooper())
  /**
   * Promise of the one start in progress, held from the consent request until the service reports
   * back, the user cancels or a stop rejects it.
   */
  private var pending: Promise? = null
  /**
   * Stop promises waiting for the service's onDestroy to fire stopped; they are resolved together.
   */
  private val stopping = ArrayList<Promise>()
  private var consentOutstanding = false
  private var consentRequest = -1
  /**
   * Incremented by every start and stop; the receiver compares it with its captured copy, so a
   * result from a start that a later stop superseded is ignored.
   */
  private var generation = 0

  private val listener = object : BaseActivityEventListener() {
    override fun onActivityResult(
      activity: Activity,
      requestCode: Int,
      resultCode: Int,
      data: Intent?,
    ) {
      // Ignores activity results that do not belong to the latest consent request.
      if (requestCode != consentRequest) return
      consentOutstanding = false
      // The sheet is closed even when a stop has already cleared pending, so consentOutstanding is
      // reset before this early return.
      val promise = pending ?: return
      if (resultCode != Activity.RESULT_OK || data == null) {
        pending = null
        promise.reject(
          "SYSTEM_AUDIO_CANCELLED",
          "Device audio sharing was cancelled.",
        )
        return
      }
      val requestGeneration = generation
      val serviceIntent = Intent(context, SystemAudioService::class.java)
        .putExtra("consent", data)
        .putExtra("result", object : ResultReceiver(main) {
          override fun onReceiveResult(resultCode: Int, result: Bundle?) {
            // Settles only if no stop or newer start happened and the same promise is still
            // pending.
            if (requestGeneration != generation || pending !== promise) return
            pending = null
            // The service sends 0 on success and 1 on failure, with the message under "error".
            if (resultCode == 0) promise.resolve(null)
            else promise.reject(
              "SYSTEM_AUDIO_START",
              result?.getString("error") ?: "Device audio capture failed.",
            )
          }
        })
      // If the service cannot be started, no receiver result will arrive, so the promise is
      // rejected here.
      try {
        context.startForegroundService(serviceIntent)
      } catch (error: Exception) {
        pending = null
        promise.reject("SYSTEM_AUDIO_START", error)
      }
    }
  }

  init {
    context.addActivityEventListener(listener)
    // The service calls this at the end of onDestroy; invalidate clears it again.
    SystemAudioService.stopped = {
      pending?.reject("SYSTEM_AUDIO_STOPPED", "Device audio capture stopped.")
      pending = null
      stopping.toList().forEach { it.resolve(null) }
      stopping.clear()
      if (context.hasActiveReactInstance()) {
        // getJSModule needs a live React instance, so the event is skipped once it is gone.
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
          .emit("systemAudioStopped", null)
      }
    }
  }

  override fun getName(): String = "ZenbedexSystemAudio"

  @ReactMethod
  fun capabilities(promise: Promise) {
    promise.resolve(Arguments.createMap().apply {
      // Playback capture is built on AudioPlaybackCaptureConfiguration, which exists from API 29
      // (Q) on.
      putBoolean("available", Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
      putString("method", "playbackCapture")
    })
  }

  @ReactMethod
  fun startSystemAudio(promise: Promise) {
    // Runs on the main looper so it cannot race the activity result and receiver callbacks that
    // touch the same fields.
    main.post {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        promise.reject(
          "SYSTEM_AUDIO_UNAVAILABLE",
          "Device audio sharing needs Android 10 or newer.",
        )
        return@post
      }
      // Checked first so an open sheet gets its own message.
      if (consentOutstanding) {
        promise.reject(
          "SYSTEM_AUDIO_BUSY",
          "Close the existing device audio permission sheet before trying again.",
        )
        return@post
      }
      // SystemAudioBuffer.active also blocks a start while a capture is already feeding the
      // buffer.
      if (pending != null || SystemAudioBuffer.active) {
        promise.reject(
          "SYSTEM_AUDIO_BUSY",
          "Device audio is already starting or sharing.",
        )
        return@post
      }
      val activity = context.currentActivity
      if (activity == null) {
        promise.reject("SYSTEM_AUDIO_ACTIVITY", "Open the app to share device audio.")
        return@post
      }
      generation += 1
      pending = promise
      // Codes run from 7402 to 27401: the 1st request gets 7402, the 20,001st wraps back to 7402.
      consentRequest = 7402 + (requests.getAndIncrement() % 20_000)
      consentOutstanding = true
      try {
        val manager = context.getSystemService(MediaProjectionManager::class.java)
        activity.startActivityForResult(
          manager.createScreenCaptureIntent(),
          consentRequest,
        )
      } catch (error: Exception) {
        // Clears both flags so a failed launch does not block later starts.
        consentOutstanding = false
        pending = null
        promise.reject("SYSTEM_AUDIO_START", error)
      }
    }
  }

  /**
   * Rejects any start in progress, ends the buffer and asks the service to stop; stopService
   * returns false when no service is running, so onDestroy will not fire and the queued promises
   * resolve at once.
   */
  private fun stop(promise: Promise? = null) {
    generation += 1
    pending?.reject("SYSTEM_AUDIO_STOPPED", "Device audio sharing stopped.")
    pending = null
    SystemAudioBuffer.end()
    promise?.let(stopping::add)
    if (!context.stopService(Intent(context, SystemAudioService::class.java))) {
      stopping.toList().forEach { it.resolve(null) }
      stopping.clear()
    }
  }

  @ReactMethod
  fun stopSystemAudio(promise: Promise) {
    // Posted so stop touches the shared fields on the main looper.
    main.post { stop(promise) }
  }

  override fun invalidate() {
    // Posts a stop without a promise behind any queued start, as the host may call this off the
    // main looper, and detaches both hooks so a destroyed module is not called back.
    main.post { stop() }
    context.removeActivityEventListener(listener)
    SystemAudioService.stopped = null
    super.invalidate()
  }

  /**
   * Empty handlers that accept the JS event emitter's subscription bookkeeping; events are emitted
   * regardless.
   */
  @ReactMethod
  fun addListener(@Suppress("UNUSED_PARAMETER") event: String) {}

  @ReactMethod
  fun removeListeners(@Suppress("UNUSED_PARAMETER") count: Double) {}
}
