/*
 * A permission callback that holds a list, a GameManager.GamesCallback and a Context. When
 * permissions are granted, it passes all three, together with the granted list and the library's
 * boolean flag, to GameManager.onPermissionGranted. A denial falls through to the interface's
 * default onDenied.
 */
package com.melbezo.mobile.acclerater.tool.gametools;

import android.content.Context;

import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

public final class PermissionDeniedHandler implements OnPermissionCallback {

    public final List items;

    public final GameManager.GamesCallback options;

    public final Context context;

    public PermissionDeniedHandler(List items, GameManager.GamesCallback options, Context context) {
        this.items = items;
        this.options = options;
        this.context = context;
    }

    @Override
    public void onDenied(List list, boolean z) {
        OnPermissionCallback.super.onDenied(list, z);
    }

    @Override
    public final void onGranted(List list, boolean z) {
        GameManager.onPermissionGranted(items,options,context,list,z);
    }
}
