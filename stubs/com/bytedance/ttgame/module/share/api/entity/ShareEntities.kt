// Stand-in for the game SDK's share component (see api/IShareService.kt): what is shared, and how
// the share ended (errorCode 10000 when shown).
package com.bytedance.ttgame.module.share.api.entity

import com.bytedance.ttgame.module.share.api.callback.TTShareEventCallback
import com.bytedance.ttgame.module.share.api.panel.TTShareItemType

class TTShareModel {
    var title: String? = null
    var linkUrl: String? = null
    var thumbnailUrl: String? = null
    var text: String? = null
    var onlyShareH5 = false
    var eventCallBack: TTShareEventCallback? = null

    class Builder {
        private val model = TTShareModel()

        fun setTitle(value: String?) = apply { model.title = value }
        fun setLinkUrl(value: String?) = apply { model.linkUrl = value }
        fun setThumbnailUrl(value: String?) = apply { model.thumbnailUrl = value }
        fun setText(value: String?) = apply { model.text = value }
        fun setIsOnlyShareH5(value: Boolean) = apply { model.onlyShareH5 = value }
        fun setEventCallBack(value: TTShareEventCallback?) = apply { model.eventCallBack = value }
        fun build() = model
    }
}

class TTShareResult(
    @JvmField val shareType: TTShareItemType?,
    @JvmField val errorCode: Int,
    @JvmField val errorMsg: String?
)
