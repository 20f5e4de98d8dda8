/* Stand-in for React Native's maps handed to JavaScript. */
package com.facebook.react.bridge

object Arguments {
  fun createMap() = WritableMap()
}

class WritableMap : LinkedHashMap<String, Any?>() {
  fun putBoolean(key: String, value: Boolean) {
    put(key, value)
  }

  fun putString(key: String, value: String?) {
    put(key, value)
  }
}
