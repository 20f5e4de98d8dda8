/*
 * Stand-in for React Native's ReactApplicationContext: the application context with the current
 * activity, the native modules by their JS names, the modules' activity listeners, and the events
 * emitted to JavaScript, kept in [emitted] where the JS side reads them.
 */
package com.facebook.react.bridge

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import com.facebook.react.modules.core.DeviceEventManagerModule
import java.util.concurrent.CopyOnWriteArrayList

class ReactApplicationContext(base: Context) : ContextWrapper(base) {
  var currentActivity: Activity? = null
    internal set
  internal val modules = LinkedHashMap<String, NativeModule>()
  internal var active = true
  private val listeners = CopyOnWriteArrayList<BaseActivityEventListener>()
  val emitted = ArrayList<Pair<String, Any?>>()

  /** Finds a native module by its JS name, as JavaScript does. */
  fun getNativeModule(name: String): NativeModule? = modules[name]

  fun addActivityEventListener(listener: BaseActivityEventListener) {
    listeners.add(listener)
  }

  fun removeActivityEventListener(listener: BaseActivityEventListener) {
    listeners.remove(listener)
  }

  internal fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) =
    listeners.forEach { it.onActivityResult(activity, requestCode, resultCode, data) }

  fun hasActiveReactInstance() = active

  fun <T> getJSModule(type: Class<T>): T = type.cast(object : DeviceEventManagerModule.RCTDeviceEventEmitter {
    override fun emit(eventName: String, data: Any?) {
      emitted.add(eventName to data)
    }
  })
}
