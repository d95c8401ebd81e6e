// Stand-in for the game SDK's wrapper of its monitor, which the SDK maker does not publish: events
// go to the log.
package g.wrapper.core.common_monitor

import org.json.JSONObject
import timber.log.Timber

object MonitorTracker {
    @JvmStatic
    fun logMonitorEvent(serviceName: String?, category: JSONObject?, metric: JSONObject?, extra: JSONObject?) {
        Timber.tag("MonitorTracker").i("%s category:%s metric:%s extra:%s", serviceName, category, metric, extra)
    }
}
