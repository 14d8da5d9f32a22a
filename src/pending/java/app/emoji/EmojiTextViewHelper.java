/*
 * Keeps a TextView's input filters and transformation method in step with an emoji enabled flag.
 * The constructor picks one of two HelperInternal implementations and every public method forwards
 * to it: EnabledHelper always acts on the TextView, adding or removing its EmojiInputFilter and
 * wrapping or unwrapping the transformation in EmojiTransformationMethod, while DisabledHelper
 * checks EmojiCompat.isConfigured on each call and delegates to an inner EnabledHelper only when
 * it is. Callers pass the filters and transformation they are about to set through filterInputs
 * and wrapTransformationMethod.
 */
package app.emoji;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.emoji2.text.EmojiCompat;

import util.Checks;

public final class EmojiTextViewHelper {

    private final HelperInternal helper;

    /**
     * Constructs this helper for {@link TextView}.
     *
     * @param textView The {@link TextView} instance, should not be {@code null}.
     * @param expectInitializedEmojiCompat when {@code false}, emoji processing is skipped while
     *                                     {@link EmojiCompat} is not configured.
     */
    public EmojiTextViewHelper(@NonNull TextView textView, boolean expectInitializedEmojiCompat) {
        Checks.checkNotNull(textView, "textView cannot be null");
        if (!expectInitializedEmojiCompat) {
            // The choice of helper is fixed for this object's lifetime.
            helper = new DisabledHelper(textView);
        } else {
            helper = new EnabledHelper(textView);
        }
    }

    /**
     * Adds or removes the emoji filter, depending on the enabled state.
     *
     * @return the filters that should be set to {@link TextView} instance.
     */
    @NonNull
    public InputFilter[] filterInputs(@NonNull InputFilter[] filters) {
        return helper.filterInputs(filters);
    }

    /**
     * Returns whether emoji replacement is enabled.
     */
    public boolean isEnabled() {
        return helper.isEnabled();
    }

    /**
     * Set if {@link EmojiCompat} should replace emojis in the {@link TextView}.
     */
    public void setEnabled(boolean enabled) {
        helper.setEnabled(enabled);
    }

    /**
     * Modify given {@link TransformationMethod} to use enabled {@link
     * EmojiCompat} state.
     *
     * @return {@link TransformationMethod} to be passed to {@link
     *         TextView#setTransformationMethod(TransformationMethod)}
     */
    public TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
        return helper.wrapTransformationMethod(transformationMethod);
    }

    /**
     * Re-applies the transformation method of the {@link TextView}.
     *
     * @param isEmoji2Config the transformation method is only re-applied when {@code true}.
     */
    public void refreshTransformation(boolean isEmoji2Config) {
        helper.refreshTransformation(isEmoji2Config);
    }

    private static class EnabledHelper extends HelperInternal {

        private final TextView textView;
        /**
         * One filter instance per helper, so addEmojiFilter can find it by identity.
         */
        private final EmojiInputFilter emojiFilter;
        private boolean enabled;

        EnabledHelper(@NonNull TextView textView) {
            this.textView = textView;
            enabled = true;
            emojiFilter = new EmojiInputFilter(textView);
        }

        @NonNull
        private InputFilter[] addEmojiFilter(@NonNull final InputFilter[] filters) {
            // Returns the input array itself when the filter is already present, otherwise a copy
            // with it appended, e.g. [a, b] becomes [a, b, emoji]; the input array is never
            // modified.
            final int length = filters.length;

            // quick check for existence of just our filter.
            for (int i = 0; i < length; i++) {
                // Identity comparison: a different EmojiInputFilter instance does not count, and
                // this helper's filter is appended anyway.
                if (filters[i] == emojiFilter) {
                    return filters;
                }
            }

            InputFilter[] newArray = new InputFilter[filters.length + 1];
            System.arraycopy(filters, 0, newArray, 0, length);
            newArray[length] = emojiFilter;

            return newArray;
        }

        /**
         * Keys are array indexes; any EmojiInputFilter is collected, not only this helper's own.
         */
        private SparseArray<InputFilter> collectEmojiFilters(@NonNull final InputFilter[] filters) {
            final SparseArray<InputFilter> sparseArray = new SparseArray<>(1);
            for (int i = 0; i < filters.length; i++) {
                final InputFilter filter = filters[i];
                if (filter instanceof EmojiInputFilter) {
                    sparseArray.put(i, filter);
                }
            }
            return sparseArray;
        }

        @NonNull
        private InputFilter[] removeEmojiFilters(@NonNull final InputFilter[] filters) {
            final SparseArray<InputFilter> sparseArray = collectEmojiFilters(filters);
            if (sparseArray.size() == 0) {
                return filters;
            }
            final int length = filters.length;
            // For [a, E, b, E] the collected indexes are 1 and 3, giving a new array [a, b] of
            // length 2.
            final InputFilter[] newArray = new InputFilter[filters.length - sparseArray.size()];
            int newArrayIndex = 0;
            for (int i = 0; i < length; i++) {
                if (sparseArray.indexOfKey(i) < 0) { // i is not in the bad index list
                    newArray[newArrayIndex++] = filters[i];
                }
            }
            return newArray;
        }

        private TransformationMethod unwrapTransformationMethod(
                final TransformationMethod transformationMethod) {
            // Unwrapping can yield null when the wrapper was built around a null method.
            return transformationMethod instanceof EmojiTransformationMethod
                    ? ((EmojiTransformationMethod) transformationMethod).getWrapped()
                    : transformationMethod;
        }

        private void updateFilters() {
            final InputFilter[] filters = textView.getFilters();
            // Reads the TextView's current filters and writes back the adjusted set, so filters
            // set elsewhere are kept in their order.
            final InputFilter[] result = filterInputs(filters);
            textView.setFilters(result);
        }

        @NonNull
        private TransformationMethod wrapIfNeeded(final TransformationMethod transformationMethod) {
            if (transformationMethod instanceof EmojiTransformationMethod) {
                // already has our transformation method, return as is.
                return transformationMethod;
            } else if (transformationMethod instanceof PasswordTransformationMethod) {
                // Password transformations are left unwrapped, so masked text is not emoji
                // processed.
                return transformationMethod;
            } else {
                // A null method is wrapped too; EmojiTransformationMethod then processes the raw
                // text directly.
                return new EmojiTransformationMethod(transformationMethod);
            }
        }

        @Override
        @NonNull
        InputFilter[] filterInputs(@NonNull final InputFilter[] filters) {
            if (!enabled) {
                return removeEmojiFilters(filters);
            }
            return addEmojiFilter(filters);
        }

        @Override
        public boolean isEnabled() {
            return enabled;
        }

        @Override
        void refreshTransformation(boolean isEmoji2Config) {
            if (isEmoji2Config) {
                updateTransformation();
            }
        }

        @Override
        void setEnabled(boolean enabled) {
            // The flag is set first because both updates below read it through
            // wrapTransformationMethod and filterInputs.
            this.enabled = enabled;
            updateTransformation();
            updateFilters();
        }

        @Override
        TransformationMethod wrapTransformationMethod(
                final TransformationMethod transformationMethod) {
            if (enabled) {
                return wrapIfNeeded(transformationMethod);
            } else {
                return unwrapTransformationMethod(transformationMethod);
            }
        }

        /**
         * Changes the flag without touching the TextView; the new value only takes effect on the
         * next filter or transformation call.
         */
        void setEnabledFlag(final boolean enabled) {
            this.enabled = enabled;
        }

        void updateTransformation() {
            // Wrapping is idempotent, so calling this repeatedly while enabled does not nest
            // wrappers.
            final TransformationMethod currentTransformationMethod =
                    wrapTransformationMethod(textView.getTransformationMethod());
            textView.setTransformationMethod(currentTransformationMethod);
        }
    }

    private static class DisabledHelper extends HelperInternal {

        private final EnabledHelper enabledHelper;

        DisabledHelper(TextView textView) {
            super();
            enabledHelper = new EnabledHelper(textView);
        }

        /**
         * Checked on every call rather than once, so this helper starts delegating as soon as
         * EmojiCompat becomes configured.
         */
        private boolean isEmojiUnavailable() {
            return !EmojiCompat.isConfigured();
        }

        @Override
        @NonNull
        InputFilter[] filterInputs(@NonNull InputFilter[] filters) {
            return isEmojiUnavailable() ? filters : enabledHelper.filterInputs(filters);
        }

        @Override
        public boolean isEnabled() {
            // Reports the stored flag even while EmojiCompat is unconfigured.
            return enabledHelper.isEnabled();
        }

        @Override
        void refreshTransformation(boolean isEmoji2Config) {
            if (isEmojiUnavailable()) {
                return;
            }
            enabledHelper.refreshTransformation(isEmoji2Config);
        }

        @Override
        void setEnabled(boolean enabled) {
            if (isEmojiUnavailable()) {
                // While unconfigured only the flag is stored; filters and transformation stay
                // untouched until a later call passes through.
                enabledHelper.setEnabledFlag(enabled);
            } else {
                enabledHelper.setEnabled(enabled);
            }
        }

        @Override
        TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
            return isEmojiUnavailable() ? transformationMethod
                    : enabledHelper.wrapTransformationMethod(transformationMethod);
        }
    }

    /**
     * The base methods throw a NullPointerException if reached; both subclasses override all five.
     */
    static class HelperInternal {

        @NonNull
        InputFilter[] filterInputs(@NonNull InputFilter[] filters) {
            throw null;
        }

        public boolean isEnabled() {
            throw null;
        }

        void refreshTransformation(boolean isEmoji2Config) {
            throw null;
        }

        void setEnabled(boolean enabled) {
            throw null;
        }

        TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
            throw null;
        }
    }
}
