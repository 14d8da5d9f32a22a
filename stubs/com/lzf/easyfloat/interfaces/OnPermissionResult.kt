// Stand-in for EasyFloat (com.github.princekin-f:EasyFloat, not served on Maven Central): overlay permission result.
package com.lzf.easyfloat.interfaces

fun interface OnPermissionResult {
    fun permissionResult(isOpen: Boolean)
}
