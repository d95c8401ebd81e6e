// Stand-in for the game SDK's share component, which the SDK maker does not publish: its panel is
// the system share chooser.
package com.bytedance.ttgame.module.share.api

import android.app.Activity
import android.content.Intent
import com.bytedance.ttgame.module.share.api.entity.TTShareResult
import com.bytedance.ttgame.module.share.api.panel.TTPanelContent
import com.bytedance.ttgame.module.share.api.panel.TTShareItemType

interface IShareService {
    fun showPanel(activity: Activity, content: TTPanelContent)
}

/** Shows the chooser for the model's text and link, and reports to the model's callback. */
class SystemShareService : IShareService {
    override fun showPanel(activity: Activity, content: TTPanelContent) {
        val model = content.shareContent
        val text = listOfNotNull(model.text, model.linkUrl).filter { it.isNotEmpty() }.joinToString("\n")
        val result = if (text.isEmpty()) {
            TTShareResult(TTShareItemType.SYSTEM, 10001, "nothing to share")
        } else {
            val send = Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, model.title).putExtra(Intent.EXTRA_TEXT, text)
            activity.startActivity(Intent.createChooser(send, model.title))
            TTShareResult(TTShareItemType.SYSTEM, 10000, "")
        }
        model.eventCallBack?.onShareResultEvent(result)
    }
}
