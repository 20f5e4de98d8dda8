/*
 * Tests the registry that holds the device-audio reservation and its single registered track.
 * begin reserves the input, register adds the track, released reacts only to that track's id, and
 * end clears everything so a new reservation can begin. The @After step also clears onReleased,
 * because it is set on the object and would otherwise carry into later tests.
 */
package com.gardalor.WebRTCModule

import com.gardalor.WebRTCModule.SystemAudioTrackRegistry.begin
import com.gardalor.WebRTCModule.SystemAudioTrackRegistry.end
import com.gardalor.WebRTCModule.SystemAudioTrackRegistry.isActive
import com.gardalor.WebRTCModule.SystemAudioTrackRegistry.isExternal
import com.gardalor.WebRTCModule.SystemAudioTrackRegistry.register
import com.gardalor.WebRTCModule.SystemAudioTrackRegistry.released
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.webrtc.AudioTrack

/** The WebRTC library's part: it reserves the device-audio input, registers its track and reports the track's release. */
class SystemAudioTrackRegistryTest {
  private val track = AudioTrack("device-audio")

  @After
  fun reset() {
    end()
    SystemAudioTrackRegistry.onReleased = null
  }

  @Test
  fun reservesRegistersAndReleasesTheDeviceAudioTrack() {
    var releases = 0
    SystemAudioTrackRegistry.onReleased = Runnable { releases++ }
    begin()
    register(track)
    assertTrue(isExternal("device-audio"))
    assertFalse(isExternal("microphone"))
    // A release for another id neither calls onReleased nor disables the track.
    released("microphone")
    assertEquals(0, releases)
    assertTrue(track.enabled())
    // Releasing the registered id calls onReleased once, disables the track and stops the id
    // counting as external.
    released("device-audio")
    assertEquals(1, releases)
    assertFalse(track.enabled())
    assertFalse(isExternal("device-audio"))
  }

  @Test
  fun oneReservationAndOneTrackAtATime() {
    // register throws before begin, begin throws while a reservation is held, and a second track
    // throws while one is registered.
    assertThrows(IllegalStateException::class.java) { register(track) }
    begin()
    assertThrows(IllegalStateException::class.java) { begin() }
    register(track)
    assertThrows(IllegalStateException::class.java) { register(AudioTrack("second")) }
  }

  @Test
  fun endDisablesTheTrackAndAllowsANewReservation() {
    begin()
    register(track)
    end()
    assertFalse(track.enabled())
    assertFalse(isExternal("device-audio"))
    assertFalse(isActive())
    begin()
  }
}
