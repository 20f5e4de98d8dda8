/* Stand-in for the WebRTC library's AudioTrack: an id and an enabled switch. */
package org.webrtc;

public class AudioTrack {
  private final String id;
  private boolean enabled = true;

  public AudioTrack(String id) {
    this.id = id;
  }

  public String id() {
    return id;
  }

  public boolean enabled() {
    return enabled;
  }

  public boolean setEnabled(boolean enabled) {
    this.enabled = enabled;
    return true;
  }
}
