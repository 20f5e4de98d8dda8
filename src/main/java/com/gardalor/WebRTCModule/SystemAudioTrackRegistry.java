/*
 * Keeps at most one externally captured audio track in static, synchronized state with a two-stage
 * lifecycle: begin marks capture as selected, register attaches the track, and released or end
 * disables it. released clears only the matching track and then runs onReleased. end clears both
 * flags without calling onReleased.
 */
package com.gardalor.WebRTCModule;

import org.webrtc.AudioTrack;

public final class SystemAudioTrackRegistry {
    private static boolean active;
    private static AudioTrack track;

    public static volatile Runnable onReleased;

    public static synchronized boolean isActive() {
        return active;
    }

    public static synchronized void begin() {
        if (active) {
            throw new IllegalStateException("Device audio is already selected");
        }
        active = true;
    }

    public static synchronized boolean isExternal(String id) {
        return track != null && track.id().equals(id);
    }

    public static synchronized void register(AudioTrack registeredTrack) {
        // Requires begin first and rejects a second track until released or end empties the slot.
        if (!active || track != null) {
            throw new IllegalStateException("Device audio capture is not ready");
        }
        track = registeredTrack;
    }

    public static synchronized void released(String id) {
        if (track != null && track.id().equals(id)) {
            track.setEnabled(false);
            track = null;
            if (onReleased != null) onReleased.run();
        }
    }

    public static synchronized void end() {
        if (track != null) track.setEnabled(false);
        track = null;
        active = false;
    }
}
