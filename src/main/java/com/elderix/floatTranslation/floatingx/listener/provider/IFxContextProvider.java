package com.elderix.floatTranslation.floatingx.listener.provider;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Implementations must return a non-null View built from the given context.
 */
public interface IFxContextProvider {

    /**
     * 创建View
     * @param context context
     * @return View
     */
    @NonNull
    View build(Context context);
}
