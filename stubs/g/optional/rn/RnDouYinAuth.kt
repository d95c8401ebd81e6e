// Stand-in for DouYin authorisation, a sign-in service that these machines lack: it is supported
// when the DouYin app is installed, and it gives a new auth code to a request with a client key.
package g.optional.rn

import android.app.Activity
import com.bytedance.ttgame.module.rn.Lifecycle
import java.util.UUID

object RnDouYinAuth {
    private const val DOUYIN_PACKAGE = "com.ss.android.ugc.aweme"

    interface AuthCallback {
        fun onSuccess(authCode: String)
        fun onFailure(errorMsg: String)
    }

    @JvmStatic
    fun isSupported() = try {
        Lifecycle.moduleContext!!.context.packageManager.getPackageInfo(DOUYIN_PACKAGE, 0)
        true
    } catch (e: Exception) {
        false
    }

    @JvmStatic
    fun authorize(activity: Activity?, params: Map<*, *>, callback: AuthCallback) {
        if ((params["clientKey"] as String?).isNullOrEmpty()) {
            callback.onFailure("clientKey is empty")
        } else {
            callback.onSuccess(UUID.randomUUID().toString().replace("-", ""))
        }
    }
}
