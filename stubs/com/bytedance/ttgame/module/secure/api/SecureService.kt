// Stand-in for the game SDK's secure component, which the SDK maker does not publish: the emulator
// check decides from android.os.Build, the way emulator images describe themselves.
package com.bytedance.ttgame.module.secure.api

import android.os.Build

interface ISecureEmulatorCallback {
    fun OnSuccess(isEmulator: Boolean, brand: String?)
    fun OnFailed(code: Int, message: String?)
}

interface ISecureService {
    fun isEmulatorBackUp(callback: ISecureEmulatorCallback)
}

class BuildSecureService : ISecureService {
    override fun isEmulatorBackUp(callback: ISecureEmulatorCallback) {
        val fingerprint = Build.FINGERPRINT
        if (fingerprint.isNullOrEmpty() || fingerprint == Build.UNKNOWN) {
            callback.OnFailed(-1, "no build fingerprint")
            return
        }
        val emulator = fingerprint.startsWith("generic") || fingerprint.contains("emulator") ||
            Build.BRAND.startsWith("generic")
        callback.OnSuccess(emulator, Build.BRAND)
    }
}
