// Stand-in for EasyFloat (com.github.princekin-f:EasyFloat, not served on Maven Central): overlay permission check and request.
package com.lzf.easyfloat.permission

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import com.lzf.easyfloat.interfaces.OnPermissionResult

object PermissionUtils {
    private const val REQUEST_CODE = 199
    private var pending: OnPermissionResult? = null

    /**
     * Only Settings.canDrawOverlays is asked in this stub, unlike EasyFloat, which also checks the
     * overlay permission on systems before Android 6.0.
     */
    @JvmStatic
    fun checkPermission(context: Context): Boolean = Settings.canDrawOverlays(context)

    /** Opens the system overlay settings; the result is reported when the user comes back. */
    @JvmStatic
    fun requestPermission(activity: Activity, onPermissionResult: OnPermissionResult) {
        if (checkPermission(activity)) {
            onPermissionResult.permissionResult(true)
            return
        }
        pending = onPermissionResult
        activity.fragmentManager.beginTransaction().add(RequestFragment(), "EasyFloatPermission").commitAllowingStateLoss()
    }

    @Suppress("DEPRECATION")
    class RequestFragment : Fragment() {
        override fun onCreate(savedInstanceState: android.os.Bundle?) {
            super.onCreate(savedInstanceState)
            val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName))
            startActivityForResult(intent, REQUEST_CODE)
        }

        @Deprecated("Deprecated in Java")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            if (requestCode != REQUEST_CODE) return
            Handler(Looper.getMainLooper()).postDelayed({
                val host = activity ?: return@postDelayed
                pending?.permissionResult(checkPermission(host))
                pending = null
                fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
            }, 500)
        }
    }
}
