/*
 * Tests device-audio sharing end to end under Robolectric. JS calls startSystemAudio, and the
 * module opens the permission sheet on the current activity. A granted answer starts a foreground
 * service, which records other apps' playback into SystemAudioBuffer, where the WebRTC side reads
 * it through onBuffer. The WebRTC side's reservation in SystemAudioTrackRegistry must exist before
 * the service runs, or the start fails. A share can end through a stop call, the projection
 * ending, the track's release, a failed read, task removal or the host's destruction. Every one of
 * these but the host's destruction emits systemAudioStopped.
 */
package org.zenbedex.app

import android.app.Activity
import android.content.Intent
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.projection.MediaProjection
import com.dorvitix.reactnative.SystemAudioBuffer
import com.gardalor.WebRTCModule.SystemAudioTrackRegistry
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.util.ReflectionHelpers
import org.webrtc.AudioTrack

@RunWith(RobolectricTestRunner::class)
class SystemAudioTest {
  private val systemAudio get() = module<SystemAudioModule>("ZenbedexSystemAudio")
  private val services = ArrayList<ServiceController<SystemAudioService>>()

  /** Other apps' playback, paced like a device: 10 ms of samples of 1000 a read, or [failWith] once it is set. */
  @Volatile private var failWith = 0

  init {
    ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
      override fun readInShortArray(buffer: ShortArray, offset: Int, size: Int, blocking: Boolean): Int {
        Thread.sleep(10)
        buffer.fill(1000, offset, offset + size)
        // A nonzero failWith is returned as the read's result, even though the samples were still
        // filled.
        return if (failWith != 0) failWith else size
      }
    })
  }

  @After
  fun end() {
    services.forEach { it.destroy() }
    // Ending the buffer also ends the registry's reservation, so the next test can begin again.
    SystemAudioBuffer.end()
  }

  /** JS asks to share; the sheet opens on the current activity and the user answers it with [resultCode]. */
  private fun ask(activity: Activity, resultCode: Int = Activity.RESULT_OK, result: Result = Result()): Result {
    systemAudio.startSystemAudio(result)
    idle()
    // The sheet is the activity the module started for a result. Answering it delivers the result
    // through the activity to the module's listener.
    val sheet = shadowOf(activity).nextStartedActivityForResult
    shadowOf(activity).receiveResult(sheet.intent, resultCode, Intent())
    return result
  }

  /** Android runs the service from the intent that the module started. */
  private fun runService() = Robolectric.buildService(SystemAudioService::class.java, shadowOf(app).allStartedServices.last())
    .also { services.add(it) }.create().startCommand(0, 1).also { idle() }

  /** The WebRTC side reserves the input and registers its track, then JS shares device audio. */
  private fun share(activity: Activity): Pair<Result, ServiceController<SystemAudioService>> {
    SystemAudioTrackRegistry.begin()
    SystemAudioTrackRegistry.register(AudioTrack("device-audio"))
    val result = ask(activity)
    // The order matters: without the reservation, the service fails and the start rejects with
    // SYSTEM_AUDIO_START.
    return result to runService()
  }

  @Test
  fun capabilitiesTellPlaybackCapture() {
    val result = Result()
    systemAudio.capabilities(result)
    assertEquals(mapOf("available" to true, "method" to "playbackCapture"), result.value)
  }

  @Test
  fun aGrantedStartCapturesPlaybackIntoTheBuffer() {
    val (result, service) = share(launch().get())
    assertTrue(result.settled)
    assertNull(result.code)
    assertEquals(7402, shadowOf(service.get()).lastForegroundNotificationId)
    // The recorder uses 48 kHz mono 16-bit, the rate that onBuffer resamples from.
    val recorder = ReflectionHelpers.getField<AudioRecord>(service.get(), "recorder")
    assertEquals(48_000, recorder.sampleRate)
    assertEquals(AudioFormat.CHANNEL_IN_MONO, recorder.channelConfiguration)
    assertEquals(AudioFormat.ENCODING_PCM_16BIT, recorder.audioFormat)
    val out = ByteBuffer.allocate(960).order(ByteOrder.LITTLE_ENDIAN)
    // The reader runs on its own thread, so onBuffer is polled for up to 5 seconds until the first
    // sample is 1000. 960 bytes is 480 mono 16-bit samples, or 10 ms at 48 kHz.
    val deadline = System.currentTimeMillis() + 5_000
    do {
      SystemAudioBuffer.onBuffer(out, AudioFormat.ENCODING_PCM_16BIT, 1, 48_000, 960, 0)
    } while (out.getShort(0) != 1000.toShort() && System.currentTimeMillis() < deadline)
    assertEquals(1000.toShort(), out.getShort(0))
  }

  @Test
  fun stopEndsTheServiceAndTellsJs() {
    val (_, service) = share(launch().get())
    val stop = Result()
    systemAudio.stopSystemAudio(stop)
    idle()
    assertFalse(SystemAudioBuffer.active)
    assertFalse(SystemAudioTrackRegistry.isActive())
    // The buffer and the registry end at once, but the stop promise stays open until the service
    // is destroyed.
    assertFalse(stop.settled)
    val recorder = ReflectionHelpers.getField<AudioRecord>(service.get(), "recorder")
    // destroy returns the controller, which is taken out of services so that @After does not
    // destroy it twice.
    services.remove(service.destroy())
    assertTrue(stop.settled)
    // Destroying the service releases the recorder and clears the projection.
    assertEquals(AudioRecord.STATE_UNINITIALIZED, recorder.state)
    assertNull(ReflectionHelpers.getField(service.get(), "projection"))
    // Exactly one event is emitted: systemAudioStopped, with no data.
    assertEquals(listOf("systemAudioStopped" to null), host.currentReactContext.emitted)
  }

  @Test
  fun aStopWithNoServiceResolvesAtOnce() {
    val stop = Result()
    systemAudio.stopSystemAudio(stop)
    idle()
    assertTrue(stop.settled)
    assertNull(stop.code)
  }

  @Test
  fun startRefusesWhenItCannotStart() {
    fun refusal(): Result = Result().also { systemAudio.startSystemAudio(it); idle() }
    // No activity has been launched yet, so there is nowhere to open the sheet.
    assertEquals("SYSTEM_AUDIO_ACTIVITY", refusal().code)
    val activity = launch().get()
    // On SDK 28 the module reports capture as unavailable.
    onSdk(28) { assertEquals("SYSTEM_AUDIO_UNAVAILABLE", refusal().code) }

    systemAudio.startSystemAudio(Result())
    idle()
    // A start made while the first sheet is still open is refused as busy.
    val sheetOpen = refusal()
    assertEquals("SYSTEM_AUDIO_BUSY", sheetOpen.code)
    assertEquals("Close the existing device audio permission sheet before trying again.", sheetOpen.message)

    val sheet = shadowOf(activity).nextStartedActivityForResult
    shadowOf(activity).receiveResult(sheet.intent, Activity.RESULT_OK, Intent())
    // Once the first start is granted, a further start is refused while it is starting or sharing.
    // Only the message is checked here.
    assertEquals("Device audio is already starting or sharing.", refusal().message)
  }

  @Test
  fun aCancelledSheetOrAFailedServiceRejects() {
    val activity = launch().get()
    assertEquals("SYSTEM_AUDIO_CANCELLED", ask(activity, Activity.RESULT_CANCELED).code)
    // The WebRTC side did not reserve the input.
    val failed = ask(activity)
    // runService returns after idle, and by then the service has stopped itself.
    assertTrue(runService().let { shadowOf(it.get()).isStoppedBySelf })
    assertEquals("SYSTEM_AUDIO_START", failed.code)
    assertEquals("Device audio input was not reserved", failed.message)
  }

  @Test
  fun aResultThatAStopSupersededIsIgnored() {
    val activity = launch().get()
    SystemAudioTrackRegistry.begin()
    val start = ask(activity)
    val stop = Result()
    systemAudio.stopSystemAudio(stop)
    idle()
    // A stop after the grant but before the service runs rejects the start with
    // SYSTEM_AUDIO_STOPPED. Result throws if settled twice, so running the service afterwards
    // shows the start is not settled again.
    assertEquals("SYSTEM_AUDIO_STOPPED", start.code)
    runService()
    assertEquals("SYSTEM_AUDIO_STOPPED", start.code)
  }

  @Test
  fun theProjectionEndingTheTracksReleaseAFailedReadAndTaskRemovalStopTheService() {
    val activity = launch().get()
    val stops = listOf<(SystemAudioService) -> Unit>(
      { ReflectionHelpers.getField<MediaProjection>(it, "projection").stop() },
      { SystemAudioTrackRegistry.released("device-audio") },
      {
        failWith = AudioRecord.ERROR_INVALID_OPERATION
        // Making reads fail ends the reader thread, and joining it waits up to 5 s for the failure
        // to be handled.
        ReflectionHelpers.getField<Thread>(it, "reader").join(5_000)
      },
      { it.onTaskRemoved(null) },
    )
    for (stop in stops) {
      // failWith is reset before each share so that reads succeed until the third way of stopping
      // sets the failure.
      failWith = 0
      val service = share(activity).second
      stop(service.get())
      idle()
      assertTrue(shadowOf(service.get()).isStoppedBySelf)
      services.remove(service.destroy())
    }
    // One systemAudioStopped event is emitted for each of the four ways of stopping.
    assertEquals(4, host.currentReactContext.emitted.size)
  }

  @Test
  fun invalidationStopsAndDetachesTheModule() {
    val activity = launch().get()
    val (_, service) = share(activity)
    // Destroying the host marks the context inactive and invalidates the module.
    host.destroy()
    idle()
    assertFalse(SystemAudioBuffer.active)
    // Invalidation clears SystemAudioService.stopped.
    assertNull(SystemAudioService.stopped)
    services.remove(service.destroy())
    // The service ending after invalidation emits nothing to JS.
    assertTrue(host.currentReactContext.emitted.isEmpty())
  }
}
