/*
 * Holds typed references to one damage item's views: a name text, a per-second damage text, and a
 * total damage text with its progress bar, all under a RecShapeRelativeLayout root. The static
 * bind looks up the four children by id below a given root, in a fixed order. It either returns a
 * binding or throws naming the first id it could not find, so a binding exists only when all four
 * were found.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cy.necessaryview.shapeview.RecShapeRelativeLayout;
import com.melbezo.mobile.acclerater.R;

public final class DamageItemBinding implements ViewBinding {
    @NonNull
    private final RecShapeRelativeLayout root;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final TextView secondDamageText;

    @NonNull
    public final ProgressBar totalDamageProgress;

    @NonNull
    public final TextView totalDamageText;

    private DamageItemBinding(@NonNull RecShapeRelativeLayout root, @NonNull TextView nameText,
                              @NonNull TextView secondDamageText, @NonNull ProgressBar totalDamageProgress,
                              @NonNull TextView totalDamageText) {
        this.root = root;
        this.nameText = nameText;
        this.secondDamageText = secondDamageText;
        this.totalDamageProgress = totalDamageProgress;
        this.totalDamageText = totalDamageText;
    }

    @Override
    @NonNull
    public RecShapeRelativeLayout getRoot() {
        return root;
    }

    /**
     * rootView must be the item's root layout itself, because it is cast to RecShapeRelativeLayout
     * once the four lookups succeed; a root of another type throws ClassCastException.
     */
    @NonNull
    public static DamageItemBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view id, reported if that view is missing.
        int id;
        missingId: {
            id = R.id.nameTv;
            TextView nameText = ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                break missingId;
            }

            id = R.id.secondDamageTv;
            TextView secondDamageText = ViewBindings.findChildViewById(rootView, id);
            if (secondDamageText == null) {
                break missingId;
            }

            id = R.id.totalDamagePercentPb;
            ProgressBar totalDamageProgress = ViewBindings.findChildViewById(rootView, id);
            if (totalDamageProgress == null) {
                break missingId;
            }

            id = R.id.totalDamageTv;
            TextView totalDamageText = ViewBindings.findChildViewById(rootView, id);
            if (totalDamageText == null) {
                break missingId;
            }

            return new DamageItemBinding((RecShapeRelativeLayout) rootView, nameText, secondDamageText,
                    totalDamageProgress, totalDamageText);
        }
        // Reached only through a break; if the name and per-second texts exist but
        // totalDamagePercentPb does not, id still holds that id, and its resource name ends up in
        // the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
