/*
 * Binds a value row made of an icon and a value text under a LinearLayout root. bind looks up the
 * icon first and the text second, and either returns a binding holding both or throws a
 * NullPointerException that names the first id not found.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbezo.mobile.acclerater.R;

public final class ValueItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView value;

    private ValueItemBinding(@NonNull LinearLayout root, @NonNull ImageView icon, @NonNull TextView value) {
        this.root = root;
        this.icon = icon;
        this.value = value;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    /**
     * rootView is the row's LinearLayout root and is cast to that type; the icon and text may lie
     * anywhere beneath it.
     */
    @NonNull
    public static ValueItemBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view id, reported if that view is missing.
        int id;
        missingId: {
            id = R.id.icValue;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.tvValue;
            TextView value = ViewBindings.findChildViewById(rootView, id);
            if (value == null) {
                break missingId;
            }

            // Both lookups succeeded here, so neither field can be null.
            return new ValueItemBinding((LinearLayout) rootView, icon, value);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
