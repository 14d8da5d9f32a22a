/*
 * Runs a permission request through a fragment added without a view: the companion stores the
 * callback and adds the fragment, which starts the request once attached, then on request code 199
 * rechecks after 500 ms, reports, clears the callback and removes itself.
 */
package com.qy.target.permission

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper

class PermissionFragment : Fragment() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        PermissionUtils.requestPermission(this)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 199) {
            // The recheck runs 500 ms later on the main thread and is skipped entirely if the
            // fragment has no activity by then.
            Handler(Looper.getMainLooper()).postDelayed({
                activity?.run {
                    val openPermission = PermissionUtils.checkPermission(this)

                    onPermissionResult?.permissionResult(openPermission)
                    onPermissionResult = null
                    this@PermissionFragment.fragmentManager
                        .beginTransaction()
                        .remove(this@PermissionFragment)
                        .commitAllowingStateLoss()
                }

            }, 500)
        }
    }

    companion object {

        /**
         * Only one pending callback is held, so a second request before the first finishes
         * replaces it.
         */
        private var onPermissionResult: OnPermissionResult? = null

        fun requestPermission(activity: Activity, onPermissionResult: OnPermissionResult) {
            this.onPermissionResult = onPermissionResult
            activity
                .fragmentManager
                .beginTransaction()
                .add(PermissionFragment(), activity.localClassName)
                .commitAllowingStateLoss()
        }
    }


}
