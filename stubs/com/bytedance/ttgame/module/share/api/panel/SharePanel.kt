// Stand-in for the game SDK's share component (see api/IShareService.kt): the panel to show, and
// the channels a share goes through.
package com.bytedance.ttgame.module.share.api.panel

import android.app.Activity
import com.bytedance.ttgame.module.share.api.entity.TTShareModel

class TTPanelContent(val activity: Activity, val shareContent: TTShareModel, val panelId: String?)

class TTPanelContentBuilder(private val activity: Activity) {
    private var shareContent: TTShareModel? = null
    private var panelId: String? = null

    fun withShareContent(model: TTShareModel) = apply { shareContent = model }
    fun withPanelId(id: String?) = apply { panelId = id }
    fun build() = TTPanelContent(activity, shareContent!!, panelId)
}

enum class TTShareItemType(private val channel: String) {
    SYSTEM("system");

    companion object {
        @JvmStatic
        fun getChannel(type: TTShareItemType?) = type?.channel ?: ""
    }
}
