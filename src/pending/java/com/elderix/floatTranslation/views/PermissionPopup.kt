/*
 * Shows a centered popup that asks for the overlay permission and, on API 33 and up, the capture
 * permission. Each permission has a button while it is missing and a granted icon once held.
 * checkStatus reads the permissions, swaps each button and icon, and calls next and dismisses the
 * popup once the required set is held. It runs once in onCreate and again whenever the
 * MyActivityObserver callback fires. That observer is attached to the host activity's lifecycle
 * and removed when the popup is dismissed.
 */
package com.elderix.floatTranslation.views

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View

import androidx.appcompat.app.d_2

import com.blankj.utilcode.util.a_2
import com.lxj.xpopup.core.CenterPopupView
import com.lzf.easyfloat.permission.PermissionUtils
import com.elderix.floatTranslation.core.ShowScreenshotActivity
import com.elderix.floatTranslation.core.TranslateFloatUtils
import com.elderix.floatTranslation.tools.MyActivityObserver

import dl.c_2

import el.PermissionTranslationFloatPopupBinding

import jk.f_2

@SuppressLint("ViewConstructor")
class PermissionPopup(val activity: d_2, private val next: () -> Unit) : CenterPopupView(activity) {

    private var mPermissionTranslationFloatPopupBinding: PermissionTranslationFloatPopupBinding? = null

    /**
     * Kept so onShow and onDismiss add and remove the same observer instance that onCreate built.
     */
    private var mObserver: MyActivityObserver? = null

    override fun onShow() {
        super.onShow()
        // Re-adds the observer that onDismiss removed, so a popup shown again still rechecks; it
        // is null before onCreate has run.
        mObserver?.let { activity.lifecycle.addObserver(it) }
    }

    override fun onDismiss() {
        super.onDismiss()
        // Detaching here stops later callbacks from running checkStatus, and therefore next, after
        // the popup is gone.
        mObserver?.let { activity.lifecycle.removeObserver(it) }
    }

    override fun getImplLayoutId(): Int = c_2.d

    override fun getMaxWidth(): Int = f_2.n(context)

    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        super.onCreate()
        val binding = PermissionTranslationFloatPopupBinding.a(popupImplView)
        mPermissionTranslationFloatPopupBinding = binding
        binding.closeButton.setOnClickListener {
            dismiss()
        }
        // Checked immediately so a user who already granted everything moves on without using the
        // buttons.
        checkStatus()
        // 截屏权限
        if (Build.VERSION.SDK_INT >= 33) {
            binding.captureTitle.visibility = View.VISIBLE
            binding.captureDescription.visibility = View.VISIBLE
            binding.captureButton.setOnClickListener {
                val bundle = Bundle()
                bundle.putBoolean("ParamFlag", false)
                bundle.putBoolean("isOnlyPermission", true)
                a_2.n(bundle, ShowScreenshotActivity::class.java)
            }
        } else {
            // Only the capture title and description are hidden here; checkStatus never changes
            // the capture button or granted icon below API 33.
            binding.captureTitle.visibility = View.GONE
            binding.captureDescription.visibility = View.GONE

        }
        // 悬浮窗权限
        binding.overlayButton.setOnClickListener {
            // The package URI opens the overlay settings for this app instead of the list of all
            // apps.
            val intent = Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:${activity.packageName}")
            )
            activity.startActivity(intent)
        }

        val observer = MyActivityObserver {
            checkStatus()
        }
        mObserver = observer

        // Coming back from the overlay settings page or the capture screen resumes the activity,
        // so the permission state is rechecked there.
        activity.lifecycle.addObserver(observer)
    }

    private fun checkStatus() {
        // Binding is null until onCreate sets it, so an earlier call does nothing.
        mPermissionTranslationFloatPopupBinding?.let { binding ->
            // 悬浮窗权限
            val isGetPermission =
                PermissionUtils.checkPermission(context)
            // For example, with overlay granted on API 30, the button hides, the icon shows, and
            // the lower branch calls next.
            if (!isGetPermission) {
                binding.overlayButton.visibility = View.VISIBLE
                binding.overlayGrantedIcon.visibility = View.GONE
            } else {
                binding.overlayButton.visibility = View.GONE
                binding.overlayGrantedIcon.visibility = View.VISIBLE
            }

            // 截屏权限
            if (Build.VERSION.SDK_INT >= 33) {
                val isCapturePermission = TranslateFloatUtils.getInstance().checkCapturePermission()

                if (!isCapturePermission) {
                    binding.captureButton.visibility = View.VISIBLE
                    binding.captureGrantedIcon.visibility = View.GONE
                } else {
                    binding.captureButton.visibility = View.GONE
                    binding.captureGrantedIcon.visibility = View.VISIBLE
                }

                // Advance only once both permissions hold, then close the popup.
                if (isGetPermission && isCapturePermission) {
                    // next runs before dismiss, while the popup is still attached; the dismiss
                    // then triggers onDismiss, which detaches the observer.
                    next.invoke()
                    dismiss()
                }
            } else {
                // Below API 33 the overlay permission alone is enough to advance.
                if (isGetPermission) {
                    next.invoke()
                    dismiss()
                }
            }
        }
    }
}
