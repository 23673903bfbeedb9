// Stand-in for the Expo modules runtime's module definition: it keeps a module's functions and its
// activity result handler, and lets the caller call them in the runtime's place.
package expo.modules.kotlin.modules

import android.app.Activity
import android.content.Intent
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise

abstract class Module {
  lateinit var appContext: AppContext

  abstract fun definition(): ModuleDefinitionData
}

data class OnActivityResultPayload(val requestCode: Int, val resultCode: Int, val data: Intent?)

class ModuleDefinitionData {
  var name = ""
  private val functions = mutableMapOf<String, (Array<out Any?>) -> Any?>()
  lateinit var onActivityResult: (Activity, OnActivityResultPayload) -> Unit

  fun Name(name: String) { this.name = name }

  fun OnActivityResult(handler: (Activity, OnActivityResultPayload) -> Unit) { onActivityResult = handler }

  @Suppress("UNCHECKED_CAST")
  fun <A> AsyncFunction(name: String, body: (A, Promise) -> Unit) {
    functions[name] = { body(it[0] as A, it[1] as Promise) }
  }

  fun <R> Function(name: String, body: () -> R) { functions[name] = { body() } }

  fun call(name: String, vararg args: Any?) = functions.getValue(name)(args)
}

fun ModuleDefinition(block: ModuleDefinitionData.() -> Unit) = ModuleDefinitionData().apply(block)
