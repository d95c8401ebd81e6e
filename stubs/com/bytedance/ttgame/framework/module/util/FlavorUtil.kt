// Stand-in for the game SDK's module utilities, which the SDK maker does not publish. The flavor is
// a setting, the system property gsdk.flavor ("cn" unless set otherwise), so both flavors can run.
package com.bytedance.ttgame.framework.module.util

fun isCnFlavor() = System.getProperty("gsdk.flavor", "cn") == "cn"

object StringUtil {
    @JvmStatic
    fun isNullOrEmpty(value: String?) = value.isNullOrEmpty()
}
