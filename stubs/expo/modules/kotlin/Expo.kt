// Stand-in for the Expo modules runtime, which the host app's React Native runtime provides.
package expo.modules.kotlin

import android.app.Activity

fun interface Promise {
  fun resolve(value: Any?)
}

class ActivityProvider(val currentActivity: Activity?)

class AppContext(val activityProvider: ActivityProvider?)
