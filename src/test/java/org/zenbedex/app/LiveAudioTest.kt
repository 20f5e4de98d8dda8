/*
 * Tests the live-audio foreground service and the module that starts it. JS calls start on the
 * module, the module starts the service, and the promise is checked after the service's start
 * command and a drained main looper. The service takes a wake lock and renews it on a timer. A
 * second start reuses the lock and the timer, and stopping the service releases the lock and
 * leaves no timer. Publishing adds the microphone to the foreground type, while listening uses
 * playback alone.
 */
package org.zenbedex.app

import android.content.ComponentName
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
import android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
import android.os.Looper
import com.facebook.react.bridge.ReactApplicationContext
import java.time.Duration
import java.util.concurrent.TimeUnit.MINUTES
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPowerManager

@RunWith(RobolectricTestRunner::class)
class LiveAudioTest {
  private val liveAudio get() = module<LiveAudioModule>("ZenbedexLiveAudio")
  /**
   * This is whichever wake lock was created last, so if it is the same object after a second
   * start, the lock was reused.
   */
  private val lock get() = ShadowPowerManager.getLatestWakeLock()

  /** JS calls start; Android runs the service from the intent that the module handed it. */
  private fun start(publishing: Boolean, result: Result = Result()): ServiceController<LiveAudioService> {
    liveAudio.start(publishing, result)
    // The service is only created here, and each test calls startCommand itself, so the effects of
    // a start wait for that call.
    return Robolectric.buildService(LiveAudioService::class.java, shadowOf(app).nextStartedService).create()
  }

  private fun text(service: LiveAudioService) =
    shadowOf(shadowOf(service).lastForegroundNotification).contentText

  @Test
  fun startRunsTheServiceInTheForegroundAndResolves() {
    val result = Result()
    val service = start(true, result).startCommand(0, 1).get()
    idle()
    // After the start command and a drained main looper, the promise has resolved with no error
    // code.
    assertTrue(result.settled)
    assertNull(result.code)
    val notification = shadowOf(service).lastForegroundNotification
    assertEquals(7401, shadowOf(service).lastForegroundNotificationId)
    assertEquals("zenbedex-live-audio", notification.channelId)
    // Tapping the notification opens MainActivity.
    assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
    // Because the lock is not reference counted, a single release frees it however often it was
    // acquired.
    assertFalse(shadowOf(lock).isReferenceCounted)
    // The lock, taken for 15 minutes, is renewed every 10.
    ShadowLooper.idleMainLooper(20, MINUTES)
    // Twenty minutes is past the first lock's timeout, so the lock is still held only because a
    // renewal ran.
    assertTrue(lock.isHeld)
  }

  @Test
  fun publishingClaimsTheMicrophoneAndListeningDoesNot() {
    val publishing = start(true).startCommand(0, 1).get()
    assertEquals("Your microphone is broadcasting", text(publishing))
    assertEquals(FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK or FOREGROUND_SERVICE_TYPE_MICROPHONE, publishing.foregroundServiceType)
    val listening = start(false).startCommand(0, 1).get()
    assertEquals("Listening live · tap to return", text(listening))
    assertEquals(FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK, listening.foregroundServiceType)
  }

  @Test
  fun startRejectsWhenAndroidRefusesTheForegroundService() {
    val refused = Result()
    LiveAudioModule(ReactApplicationContext(object : ContextWrapper(app) {
      override fun startForegroundService(service: Intent?): ComponentName = throw IllegalStateException("background")
    })).start(true, refused)
    assertEquals("LIVE_AUDIO_BACKGROUND", refused.code)
    assertEquals("Keep the app open to continue this audio session.", refused.message)

    val failed = Result()
    val controller = start(true, failed)
    shadowOf(controller.get()).setThrowInStartForeground(IllegalStateException("not allowed"))
    // When the service's own startForeground throws, the same code reaches JS and the service
    // stops itself.
    controller.startCommand(0, 1)
    idle()
    assertEquals("LIVE_AUDIO_BACKGROUND", failed.code)
    assertEquals("Keep the app open to continue this audio session.", failed.message)
    assertTrue(shadowOf(controller.get()).isStoppedBySelf)
  }

  @Test
  fun aSecondStartReusesTheLockAndItsRenewals() {
    val controller = start(true).startCommand(0, 1)
    val first = lock
    val second = Result()
    liveAudio.start(false, second)
    // The second intent goes to the same running service, as start ID 2.
    controller.withIntent(shadowOf(app).nextStartedService).startCommand(0, 2)
    idle()
    assertTrue(second.settled)
    assertNull(second.code)
    assertSame(first, lock)
    ShadowLooper.idleMainLooper(10, MINUTES)
    // After ten minutes the lock has been acquired twice: once by the first start and once by one
    // renewal. So the second start added neither an acquire nor a second renewal.
    assertEquals(2, shadowOf(lock).timesHeld)
  }

  @Test
  fun stopStopsTheServiceWhichReleasesTheLock() {
    val controller = start(false).startCommand(0, 1)
    val result = Result()
    liveAudio.stop(result)
    assertEquals(LiveAudioService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    // Destroying the service, as Android does after stopService, is what releases the lock in this
    // test.
    controller.destroy()
    assertTrue(result.settled)
    assertNull(result.code)
    assertFalse(lock.isHeld)
    // A zero next task time means no renewal is still scheduled on the main looper.
    assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
  }
}
