// Stand-in for the monitor service of the game SDK's main component, which the SDK maker does not
// publish. The host registers the implementation.
package com.bytedance.ttgame.main.internal.sdkmonitor

import org.json.JSONObject

interface ISdkMonitorLogService {
    fun monitorEvent(serviceName: String?, category: JSONObject?, metric: JSONObject?, extra: JSONObject?)
}
