/*
 * Robolectric shadow that plays the OS granting a media projection for a consent result, which
 * Robolectric lacks. The projection can capture audio; stopping it tells its callbacks, as the OS
 * does when a projection ends.
 */
package org.zenbedex.shadows;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import java.lang.reflect.Proxy;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaProjectionManager.class)
public class ShadowMediaProjectionManager {
  @Implementation
  protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
    if (resultCode != Activity.RESULT_OK || resultData == null) return null;
    IMediaProjectionCallback[] callback = new IMediaProjectionCallback[1];
    Binder binder = new Binder();
    IMediaProjection impl = (IMediaProjection) Proxy.newProxyInstance(
        IMediaProjection.class.getClassLoader(), new Class<?>[] {IMediaProjection.class}, (proxy, method, args) -> {
          switch (method.getName()) {
            case "start":
              callback[0] = (IMediaProjectionCallback) args[0];
              return null;
            case "stop":
              callback[0].onStop();
              return null;
            case "asBinder":
              return binder;
            case "canProjectAudio":
            case "isValid":
              return true;
            default:
              return method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0 : null;
          }
        });
    return new MediaProjection(RuntimeEnvironment.getApplication(), impl);
  }
}
