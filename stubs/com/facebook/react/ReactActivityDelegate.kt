/*
 * Stand-in for React Native's ReactActivityDelegate: shows the main JS component and passes the
 * activity's lifecycle, results and Back on to the application's React host.
 */
package com.facebook.react

import android.content.Intent
import android.os.Bundle
import android.view.View

open class ReactActivityDelegate(private val activity: ReactActivity, private val mainComponentName: String?) {
  open fun getMainComponentName(): String? = mainComponentName

  open val reactHost: ReactHost
    get() = (activity.application as ReactApplication).reactHost

  /** Shows the JS component as the activity's content, its root view tagged with the component. */
  open fun onCreate(savedInstanceState: Bundle?) {
    activity.setContentView(View(activity).apply { tag = getMainComponentName() })
  }

  open fun onResume() = reactHost.onHostResume(activity)

  open fun onDestroy() = reactHost.onHostDestroy(activity)

  open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
    reactHost.onActivityResult(activity, requestCode, resultCode, data)

  open fun onBackPressed(): Boolean = reactHost.onBackPressed()
}
