/*
 * Stand-in for the WebRTC library's audio device module: the buffer callback that its recording
 * thread calls, and the switch for its own microphone recording.
 */
package org.webrtc.audio;

import java.nio.ByteBuffer;

public class JavaAudioDeviceModule {
  public interface AudioBufferCallback {
    long onBuffer(ByteBuffer buffer, int audioFormat, int channelCount, int sampleRate, int bytesRead, long captureTimeNs);
  }

  private boolean audioRecordEnabled = true;

  public boolean isAudioRecordEnabled() {
    return audioRecordEnabled;
  }

  public void setAudioRecordEnabled(boolean enabled) {
    audioRecordEnabled = enabled;
  }
}
