/* Stand-in for React Native's Promise, settled by a native method for its JS caller. */
package com.facebook.react.bridge

interface Promise {
  fun resolve(value: Any?)

  fun reject(code: String, message: String?)

  fun reject(code: String, message: String?, throwable: Throwable?)

  fun reject(code: String, throwable: Throwable?)
}
