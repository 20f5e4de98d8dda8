/*
 * Stand-in for React Native's React host: makes the React context and the native modules of the
 * package list, keeps the current activity, and hands activity results and Back to JavaScript's
 * side, which here has no Back handler of its own.
 */
package com.facebook.react

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.facebook.react.bridge.ReactApplicationContext

class ReactHost(context: Context, packages: List<ReactPackage>) {
  val currentReactContext = ReactApplicationContext(context).apply {
    packages.flatMap { it.createNativeModules(this) }.forEach { modules[it.getName()] = it }
  }

  fun onHostResume(activity: ReactActivity) {
    currentReactContext.currentActivity = activity
  }

  fun onHostDestroy(activity: Activity) {
    if (currentReactContext.currentActivity === activity) currentReactContext.currentActivity = null
  }

  fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) =
    currentReactContext.onActivityResult(activity, requestCode, resultCode, data)

  /** With no JS handler for Back, the activity's default Back runs. */
  fun onBackPressed(): Boolean {
    val activity = currentReactContext.currentActivity as? ReactActivity ?: return false
    activity.invokeDefaultOnBackPressed()
    return true
  }

  /** Ends the React instance: its native modules are invalidated. */
  fun destroy() {
    currentReactContext.active = false
    currentReactContext.modules.values.forEach { it.invalidate() }
  }
}
