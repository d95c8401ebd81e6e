// Stand-ins for the services of the game SDK's main component, which the SDK maker does not
// publish: only the members this component calls. The host registers the implementations.
package com.bytedance.ttgame.main.internal

import org.json.JSONObject

interface IGameSdkConfigService {
    fun getAccessToken(): String?
    fun getUniqueId(): String?
    fun getSecretUid(): String?
    fun getSdkVersion(): String?
    fun getGlobalSdkVersion(): String?
}

interface IMainInternalService {
    fun getSdkConfig(): SdkConfig?
    fun getEnv(): String?
}

/** The SDK config as the host read it, with its raw JSON. */
class SdkConfig(@JvmField val rawConfig: JSONObject) {
    fun getChannelOp(): String = rawConfig.optString("channel_op")
}
