/*
 * Starts the app under Robolectric as Android does and checks what it builds. The application
 * loads the new architecture, hands lifecycle events to the dispatcher and builds a React host
 * with both native modules. The launcher activity shows the main component through a wrapped
 * delegate. The Back tests pin how the root activity reacts at different SDK levels.
 */
package org.zenbedex.app

import android.content.res.Configuration
import android.view.ViewGroup
import com.facebook.react.common.ReleaseLevel
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import expo.modules.ApplicationLifecycleDispatcher
import expo.modules.ReactActivityDelegateWrapper
import expo.modules.splashscreen.SplashScreenManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppTest {
  @Test
  fun startBuildsTheReactHostWithBothModules() {
    assertTrue(app is MainApplication)
    assertEquals(ReleaseLevel.STABLE, DefaultNewArchitectureEntryPoint.releaseLevel)
    assertTrue(DefaultNewArchitectureEntryPoint.fabricEnabled)
    assertSame(app, ApplicationLifecycleDispatcher.application)
    assertTrue(module<Any>("ZenbedexLiveAudio") is LiveAudioModule)
    assertTrue(module<Any>("ZenbedexSystemAudio") is SystemAudioModule)
    val changed = Configuration(app.resources.configuration)
    // A configuration change reaches the dispatcher as the same object.
    app.onConfigurationChanged(changed)
    assertSame(changed, ApplicationLifecycleDispatcher.configuration)
  }

  @Test
  fun mainScreenShowsMainThroughTheWrappedDelegate() {
    val activity = launch().get() as MainActivity
    assertSame(activity, SplashScreenManager.activity)
    val wrapper = activity.reactActivityDelegate as ReactActivityDelegateWrapper
    assertTrue((wrapper.delegate as DefaultReactActivityDelegate).fabricEnabled)
    // The first child of the content is tagged with the main component name, which shows that the
    // delegate created the root view.
    assertEquals("main", activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).tag)
    // Resuming the activity makes it the React context's current activity.
    assertSame(activity, host.currentReactContext.currentActivity)
  }

  @Test
  fun backAtTheRootFinishesOnNewerAndroid() {
    val activity = launch().get()
    activity.onBackPressed()
    assertTrue(activity.isFinishing)
    assertFalse(shadowOf(activity).isTaskMovedToBack)
  }

  @Test
  fun backAtTheRootMovesTheTaskToTheBackOnAndroid11() = onSdk(30) {
    val activity = launch().get()
    activity.onBackPressed()
    assertTrue(shadowOf(activity).isTaskMovedToBack)
    assertFalse(activity.isFinishing)
  }

  @Test
  fun backRunsTheDefaultWhenTheTaskCannotMove() = onSdk(30) {
    val activity = launch().get()
    // When the activity is not the task root, the task is not moved, so the default Back runs and
    // finishes the activity.
    shadowOf(activity).setIsTaskRoot(false)
    activity.onBackPressed()
    assertFalse(shadowOf(activity).isTaskMovedToBack)
    assertTrue(activity.isFinishing)
  }
}
