// Stand-in for the game SDK's share component (see api/IShareService.kt): the share's callback.
package com.bytedance.ttgame.module.share.api.callback

import com.bytedance.ttgame.module.share.api.entity.TTShareResult

interface TTShareEventCallback {
    fun onShareResultEvent(result: TTShareResult?)

    /** Ignores every event; callers override the ones they want. */
    open class EmptyShareEventCallBack : TTShareEventCallback {
        override fun onShareResultEvent(result: TTShareResult?) {}
    }
}
