package com.elderix.floatTranslation.floatingx.listener.provider;

import androidx.annotation.NonNull;

import com.elderix.floatTranslation.floatingx.view.FxViewHolder;

/**
 * Writes data onto views reached through the given non-null holder.
 */
public interface IFxHolderProvider {

    /**
     * 应用数据到View
     * @param holder holder
     */
    void apply(@NonNull FxViewHolder holder);
}
