/*
 * Runs at module init: keeps the sub-module context in a shared static field, then passes its
 * context and config to the RN service.
 */
package com.bytedance.ttgame.module.rn

import com.bytedance.ttgame.framework.module.spi.ModuleLifecycle
import com.bytedance.ttgame.framework.module.spi.ModuleManager
import com.bytedance.ttgame.module.rn.api.IRNService
import sdk.base.SubModuleContext

class Lifecycle : ModuleLifecycle {

    companion object {
        @JvmField
        var moduleContext: SubModuleContext? = null
    }

    override fun onInit(subModuleContext: SubModuleContext) {
        moduleContext = subModuleContext
        // The registered IRNService must be an RNService, or this cast throws.
        val api = ModuleManager.getService(IRNService::class.java) as RNService
        api.onInit(subModuleContext.context, subModuleContext.config)
    }

}
