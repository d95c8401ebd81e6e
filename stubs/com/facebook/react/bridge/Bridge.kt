// Stand-in for the bridge of the SDK maker's React Native fork, which no registry serves: only the
// members this component calls. Its Promise takes beans and maps as they are, and one HashMap
// stands behind ReadableMap and WritableMap (stock React Native's maps need native libraries).
package com.facebook.react.bridge

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import org.json.JSONObject

interface Promise {
    fun resolve(value: Any?)
    fun reject(code: String?, message: String?)
    fun reject(throwable: Throwable)
}

interface NativeModule {
    fun getName(): String
}

/** The host sets the activity in front, as React Native does when one resumes. */
class ReactApplicationContext(base: Context) : ContextWrapper(base) {
    var currentActivity: Activity? = null
}

abstract class ReactContextBaseJavaModule(private val reactContext: ReactApplicationContext) : NativeModule {
    fun getReactApplicationContext() = reactContext

    fun getCurrentActivity() = reactContext.currentActivity
}

/** Marks the methods that JS may call; the host finds them at run time. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class ReactMethod

interface ReadableMap {
    fun hasKey(name: String): Boolean
    fun getString(name: String): String?
    fun getMap(name: String): ReadableMap?
    fun toHashMap(): HashMap<String, Any?>
}

interface WritableMap : ReadableMap {
    fun putString(key: String, value: String?)
    fun putBoolean(key: String, value: Boolean)
}

/** A missing key reads as null; the map prints as the JSON that JS receives. */
class JavaOnlyMap(values: Map<String, Any?> = emptyMap()) : HashMap<String, Any?>(values), WritableMap {
    override fun hasKey(name: String) = containsKey(name)

    override fun getString(name: String) = get(name) as String?

    @Suppress("UNCHECKED_CAST")
    override fun getMap(name: String) = when (val value = get(name)) {
        is ReadableMap -> value
        is Map<*, *> -> JavaOnlyMap(value as Map<String, Any?>)
        else -> null
    }

    override fun toHashMap() = HashMap(this)

    override fun putString(key: String, value: String?) {
        put(key, value)
    }

    override fun putBoolean(key: String, value: Boolean) {
        put(key, value)
    }

    override fun toString() = JSONObject(this as Map<*, *>).toString()
}

object Arguments {
    @JvmStatic
    fun createMap(): WritableMap = JavaOnlyMap()

    @JvmStatic
    fun makeNativeMap(values: Map<String, Any?>): WritableMap = JavaOnlyMap(values)
}
