// Stand-in for the game SDK's module framework, which the SDK maker does not publish: a service is
// found through java.util.ServiceLoader (META-INF/services), or the host registers its own.
package com.bytedance.ttgame.framework.module.spi

import sdk.base.SubModuleContext
import java.util.ServiceLoader

object ModuleManager {
    private val services = HashMap<Class<*>, Any?>()

    /** A null service leaves that service absent. */
    @Synchronized
    fun <T> registerService(type: Class<T>, service: T?) {
        services[type] = service
    }

    @Synchronized
    @Suppress("UNCHECKED_CAST")
    fun <T> getService(type: Class<T>): T? =
        services.getOrPut(type) { ServiceLoader.load(type, type.classLoader).firstOrNull() } as T?
}

interface ModuleLifecycle {
    fun onInit(subModuleContext: SubModuleContext)
}
