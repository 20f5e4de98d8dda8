/* Stand-in for React Native's new-architecture switches: loading turns Fabric on. */
package com.facebook.react.defaults

import com.facebook.react.common.ReleaseLevel

object DefaultNewArchitectureEntryPoint {
  var releaseLevel = ReleaseLevel.STABLE

  var fabricEnabled = false
    private set

  fun load() {
    fabricEnabled = true
  }
}
