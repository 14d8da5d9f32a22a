// Stand-in for the RayHook Xposed-compat log switch (com.zygote.rayhook.xposedcompat.utils.DexLog).
package com.zygote.rayhook.xposedcompat.utils

object DexLog {
    @JvmField
    var DEBUG = false
}
