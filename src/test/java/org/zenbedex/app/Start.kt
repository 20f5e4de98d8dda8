package org.zenbedex.app

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start (run with `mvn test -Dtest=Start`): launches the app as Android does, then does what the
 * JS app does: finds both native modules by their JS names and prints the device audio capabilities.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
  @Test
  fun start() {
    launch()
    checkNotNull(module<LiveAudioModule>("ZenbedexLiveAudio"))
    val capabilities = Result()
    module<SystemAudioModule>("ZenbedexSystemAudio").capabilities(capabilities)
    idle()
    println("ZenbedexSystemAudio.capabilities() -> ${capabilities.value}")
  }
}
