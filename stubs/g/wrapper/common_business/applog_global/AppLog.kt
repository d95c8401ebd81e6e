// Stand-in for the game SDK's wrapper of its event log, which the SDK maker does not publish:
// events go to the log, and the device id is the one this install was given.
package g.wrapper.common_business.applog_global

import org.json.JSONObject
import timber.log.Timber
import java.util.UUID

object AppLogTracker {
    @JvmStatic
    fun trackEvent(event: String?, params: JSONObject?) {
        Timber.tag("AppLogTracker").i("%s %s", event, params)
    }
}

object AppLogInfo {
    private val deviceId = UUID.randomUUID().toString()

    @JvmStatic
    fun getDid() = deviceId
}
