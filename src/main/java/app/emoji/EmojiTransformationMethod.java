/*
 * Decorates another TransformationMethod so displayed text is first transformed by it and then
 * passed through EmojiCompat processing once EmojiCompat has loaded. Focus changes go straight to
 * the decorated method, and getWrapped lets EmojiTextViewHelper unwrap it again.
 */
package app.emoji;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.emoji2.text.EmojiCompat;

class EmojiTransformationMethod implements TransformationMethod {
    /**
     * May be null; both overrides then act as if no inner transformation exists.
     */
    private final TransformationMethod wrapped;

    EmojiTransformationMethod(final TransformationMethod transformationMethod) {
        wrapped = transformationMethod;
    }

    public TransformationMethod getWrapped() {
        return wrapped;
    }

    @Override
    public CharSequence getTransformation(final CharSequence charSequence, @NonNull View view) {
        // In the layout editor the text is returned untouched, skipping both the wrapped method
        // and EmojiCompat.
        if (view.isInEditMode()) {
            return charSequence;
        }

        CharSequence result = charSequence;
        if (wrapped != null) {
            result = wrapped.getTransformation(charSequence, view);
        }

        return result != null
                && EmojiCompat.get().getLoadState() == EmojiCompat.LOAD_STATE_SUCCEEDED
                ? EmojiCompat.get().process(result) : result;
    }

    @Override
    public void onFocusChanged(View view, CharSequence trimmedSequence, boolean focused, int direction,
                               Rect previouslyFocusedRect) {
        if (wrapped != null) {
            wrapped.onFocusChanged(view, trimmedSequence, focused, direction, previouslyFocusedRect);
        }
    }
}
