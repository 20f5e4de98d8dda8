/*
 * Stand-in for the package list that React Native's autolinking generates; no autolinked package is
 * here, so the list starts empty.
 */
package com.facebook.react

import android.app.Application

class PackageList(application: Application) {
  val packages: ArrayList<ReactPackage>
    get() = ArrayList()
}
