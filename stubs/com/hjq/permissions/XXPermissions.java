// Stand-in for XXPermissions (com.github.getActivity:XXPermissions, not served). It shows no system dialog:
// a request answers from the permissions the app holds now (granted -> onGranted, else the interceptor or onDenied).
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import androidx.core.content.ContextCompat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {
    private final Context context;
    private final List<String> permissions = new ArrayList<>();
    private IPermissionInterceptor interceptor;

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public static boolean isGranted(Context context, String... permissions) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public XXPermissions permission(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public XXPermissions permission(List<String> permissions) {
        this.permissions.addAll(permissions);
        return this;
    }

    /**
     * Does nothing here, unlike XXPermissions, where it turns off the checks of the requested
     * permissions against the manifest.
     */
    public XXPermissions unchecked() {
        return this;
    }

    public XXPermissions interceptor(IPermissionInterceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    public void request(OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (context != null && isGranted(context, p)) granted.add(p); else denied.add(p);
        }
        if (denied.isEmpty()) {
            if (callback != null) callback.onGranted(granted, true);
            return;
        }
        if (!granted.isEmpty() && callback != null) callback.onGranted(granted, false);
        if (interceptor != null && context instanceof Activity) {
            // doNotAskAgain is always false here, unlike XXPermissions, which reports whether the
            // user chose never to be asked again.
            interceptor.deniedPermissionRequest((Activity) context, new ArrayList<>(permissions), denied, false, callback);
        } else if (callback != null) {
            callback.onDenied(denied, false);
        }
    }
}
