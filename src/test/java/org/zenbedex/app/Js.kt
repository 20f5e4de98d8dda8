package org.zenbedex.app

import android.app.Activity
import android.os.Build
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.Promise
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers

/** What JavaScript gets back from a native method: the value it resolved, or the code and message it rejected with. */
class Result : Promise {
  var settled = false
  var value: Any? = null
  var code: String? = null
  var message: String? = null

  override fun resolve(value: Any?) {
    settle(null, null)
    this.value = value
  }

  override fun reject(code: String, message: String?) = settle(code, message)

  override fun reject(code: String, message: String?, throwable: Throwable?) = settle(code, message)

  override fun reject(code: String, throwable: Throwable?) = settle(code, throwable?.message)

  private fun settle(code: String?, message: String?) {
    check(!settled) { "settled twice" }
    settled = true
    this.code = code
    this.message = message
  }
}

val app get() = RuntimeEnvironment.getApplication()

val host get() = (app as ReactApplication).reactHost

/** Finds a native module through the app's React host by its JS name, as JavaScript does. */
@Suppress("UNCHECKED_CAST")
fun <T> module(name: String) = host.currentReactContext.getNativeModule(name) as T

/** Launches the activity of the app's launcher intent, as Android does, up to resumed. */
@Suppress("UNCHECKED_CAST")
fun launch(): ActivityController<Activity> {
  val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
  return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
}

/** Runs what is due on the main looper. */
fun idle() = ShadowLooper.idleMainLooper()

/** Runs [test] with Build.VERSION.SDK_INT at [sdk]. */
fun onSdk(sdk: Int, test: () -> Unit) {
  val actual = Build.VERSION.SDK_INT
  ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
  try {
    test()
  } finally {
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", actual)
  }
}
