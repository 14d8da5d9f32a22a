/*
 * Binds the download progress layout: a message text and a progress bar under a LinearLayout root.
 * Callers either call inflate, which creates the layout and then calls bind, or pass an already
 * inflated view to bind directly. bind looks up the message text first and the progress bar
 * second, and throws naming whichever id is missing first.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbezo.mobile.acclerater.R;

public final class GameDownloadProgressBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final ProgressBar progressbar;

    private GameDownloadProgressBinding(@NonNull LinearLayout root, @NonNull TextView messageText,
                                        @NonNull ProgressBar progressBar) {
        this.root = root;
        this.messageText = messageText;
        this.progressbar = progressBar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static GameDownloadProgressBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view id, reported if that view is missing.
        int id;
        missingId: {
            id = R.id.msgTv;
            TextView messageText = ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }

            id = R.id.progressbar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            return new GameDownloadProgressBinding((LinearLayout) rootView, messageText, progressBar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Passes a null parent, so the inflated root gets no layout parameters from a parent and is
     * never attached to one.
     */
    @NonNull
    public static GameDownloadProgressBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GameDownloadProgressBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
                                                      boolean attachToParent) {
        // Inflating with attachToRoot false lets the parent supply layout parameters while leaving
        // the adding to the step below; parent must be non-null whenever attachToParent is true.
        View root = inflater.inflate(R.layout.layout_game_download_progress, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
