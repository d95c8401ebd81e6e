// Stand-in for the game SDK's wrapper of its device register, which the SDK maker does not
// publish: the device's parameters that requests carry, read from android.os.Build.
package g.wrapper.common_business.device_register_global

import android.os.Build
import g.wrapper.common_business.applog_global.AppLogInfo

object DeviceRegisterInfo {
    @JvmStatic
    fun addDeviceParams(params: MutableMap<String, String?>, encrypt: Boolean) {
        params["device_id"] = AppLogInfo.getDid()
        params["device_platform"] = "android"
        params["os_version"] = Build.VERSION.RELEASE
        params["device_brand"] = Build.BRAND
        params["device_model"] = Build.MODEL
    }
}
