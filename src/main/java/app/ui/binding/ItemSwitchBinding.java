/*
 * Gives typed access to a switch row. The RecShapeConstraintLayout root holds a SwitchButton, a
 * separate view with id R.id.switchBtnClickV, a description text and a title text. bind takes an
 * inflated root, finds those four children in a fixed order, and builds the binding only when all
 * exist. It throws a NullPointerException naming the first missing id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melbezo.mobile.acclerater.R;
import com.melbezo.mobile.acclerater.widget.RecShapeConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemSwitchBinding implements ViewBinding {
    @NonNull
    private final RecShapeConstraintLayout rootView;

    /**
     * Typed with the fully qualified SwitchButton class from the kyleduo library.
     */
    @NonNull
    public final com.kyleduo.switchbutton.SwitchButton switchBtn;

    /**
     * Held as a plain View, so any view type carrying this id satisfies the lookup.
     */
    @NonNull
    public final View switchBtnClickV;

    @NonNull
    public final TextView tvDesc;

    @NonNull
    public final TextView tvTitle;

    private ItemSwitchBinding(@NonNull RecShapeConstraintLayout rootView,
                              @NonNull com.kyleduo.switchbutton.SwitchButton switchBtn, @NonNull View switchBtnClickV,
                              @NonNull TextView tvDesc, @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.switchBtn = switchBtn;
        this.switchBtnClickV = switchBtnClickV;
        this.tvDesc = tvDesc;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public RecShapeConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSwitchBinding bind(@NonNull View rootView) {
        // Each lookup stores its id first so a missing view can be named in the exception.
        int id;
        // The checks run as switchBtn, switchBtnClickV, tvDesc, tvTitle, and the first null one
        // ends the search.
        missingId: {
            id = R.id.switchBtn;
            com.kyleduo.switchbutton.SwitchButton switchBtn = ViewBindings.findChildViewById(rootView, id);
            if (switchBtn == null) {
                break missingId;
            }

            id = R.id.switchBtnClickV;
            View switchBtnClickV = ViewBindings.findChildViewById(rootView, id);
            if (switchBtnClickV == null) {
                break missingId;
            }

            id = R.id.tvDesc;
            TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
            if (tvDesc == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // tvDesc and tvTitle are both TextViews, so their order must match the constructor;
            // swapped, the two would still compile but be wired the wrong way round. The root cast
            // fails if the root is not a RecShapeConstraintLayout.
            return new ItemSwitchBinding((RecShapeConstraintLayout) rootView, switchBtn,
                    switchBtnClickV, tvDesc, tvTitle);
        }
        // id holds the id of the lookup that returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
