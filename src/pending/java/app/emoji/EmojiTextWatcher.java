/*
 * Runs EmojiCompat processing on text as it is typed into an EditText, limited to the newly
 * inserted range. While EmojiCompat is still loading it hands a lazily made callback to
 * EmojiCompat.get().t, and that callback later processes the whole editable through
 * processEditText; enabling the watcher again also reprocesses everything at once.
 */
package app.emoji;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

final class EmojiTextWatcher implements TextWatcher {

    private final EditText editText;
    private final boolean skipInitCheck;
    private boolean enabled;
    private int maxEmojiCount = EmojiCompat.EMOJI_COUNT_UNLIMITED;
    private int replaceStrategy = EmojiCompat.REPLACE_STRATEGY_DEFAULT;
    /**
     * Created once and reused, so the same instance is passed to both t and u.
     */
    private EmojiCompat.InitCallback initCallback;

    EmojiTextWatcher(EditText editText, boolean skipInitCheck) {
        this.editText = editText;
        this.skipInitCheck = skipInitCheck;
        enabled = true;
    }

    private EmojiCompat.InitCallback getInitCallback() {
        if (initCallback == null) {
            initCallback = new EditTextInitCallback(editText);
        }
        return initCallback;
    }

    static void processEditText(EditText editText, int emojiCompatState) {
        // only process once EmojiCompat has finished loading
        if (emojiCompatState != EmojiCompat.LOAD_STATE_SUCCEEDED) return;
        // A null EditText arrives when the callback's weak reference has been cleared.
        if (editText == null || !editText.isAttachedToWindow()) return;
        final Editable e = editText.getEditableText();

        // read the selection before processing, so it can be restored afterwards
        final int selectionStart = Selection.getSelectionStart(e);
        final int selectionEnd = Selection.getSelectionEnd(e);

        EmojiCompat.get().process(e);

        // select the range after processing
        EmojiInputFilter.updateSelection(e, selectionStart, selectionEnd);
    }

    private boolean shouldSkipProcessing() {
        // skip when disabled, or when EmojiCompat is not configured and the check is not skipped
        return !enabled || (!skipInitCheck && !EmojiCompat.isConfigured());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Replacing three characters with one gives before 3 and count 1 and is skipped; only edits
     * that keep or grow the length are processed.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // if we're not initialized yet, do nothing. We'll process all of the text when
        // initialization is done.
        if (editText.isInEditMode() || shouldSkipProcessing()) return;
        // do not process if text was removed.
        if (before > count) return;

        // Typing two characters at offset 5 gives start 5 and count 2, so only 5 to 7 is
        // processed, using the unlimited count and default strategy the fields start with.
        if (charSequence instanceof Spannable) {
            final int emojiCompatState = EmojiCompat.get().getLoadState();
            if (emojiCompatState == EmojiCompat.LOAD_STATE_SUCCEEDED) {
                EmojiCompat.get().process((Spannable) charSequence, start,
                        start + count, maxEmojiCount, replaceStrategy);
            } else if (emojiCompatState == EmojiCompat.LOAD_STATE_LOADING
                    || emojiCompatState == EmojiCompat.LOAD_STATE_DEFAULT) {
                EmojiCompat.get().t(getInitCallback());
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            if (initCallback != null) {
                // Any pending callback is passed to u before the flag changes; turning on then
                // processes the whole text, since edits made while off were skipped.
                EmojiCompat.get().u(initCallback);
            }
            this.enabled = enabled;
            if (enabled) {
                processEditText(editText, EmojiCompat.get().getLoadState());
            }
        }
    }

    private static class EditTextInitCallback extends EmojiCompat.InitCallback {
        /**
         * Weakly held so the callback does not by itself keep the EditText reachable.
         */
        private final Reference<EditText> textRef;

        EditTextInitCallback(EditText editText) {
            textRef = new WeakReference<>(editText);
        }

        @Override
        public void onInitialized() {
            super.onInitialized();
            // The state is passed as succeeded directly, since onInitialized is the success
            // callback.
            processEditText(textRef.get(), EmojiCompat.LOAD_STATE_SUCCEEDED);
        }
    }
}
