/*
 * Robolectric shadow that plays the OS registering a playback-capture audio policy, which
 * Robolectric's AudioManager refuses; the rest stays Robolectric's.
 */
package org.zenbedex.shadows;

import android.media.AudioManager;
import android.media.audiopolicy.AudioPolicy;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

@Implements(AudioManager.class)
public class ShadowCaptureAudioManager extends ShadowAudioManager {
  @Implementation
  protected static int registerAudioPolicyStatic(AudioPolicy policy) {
    policy.setRegistration("capture:" + System.identityHashCode(policy));
    return AudioManager.SUCCESS;
  }
}
