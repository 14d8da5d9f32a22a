/*
 * Binds a panel made of a RecyclerView list with a title and a description text, all under a
 * RecShapeLinearLayout root. bind resolves the list, then the description, then the title, and
 * stops at the first one it cannot find, so only that id appears in the thrown exception's
 * message. The binding only keeps the views; filling the list and the texts is done by its
 * callers.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cy.necessaryview.shapeview.RecShapeLinearLayout;
import com.melbezo.mobile.acclerater.R;

public final class ListPanelBinding implements ViewBinding {
    @NonNull
    private final RecShapeLinearLayout root;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView descriptionText;

    @NonNull
    public final TextView titleText;

    private ListPanelBinding(@NonNull RecShapeLinearLayout root, @NonNull RecyclerView recyclerView,
                             @NonNull TextView descriptionText, @NonNull TextView titleText) {
        this.root = root;
        this.recyclerView = recyclerView;
        this.descriptionText = descriptionText;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public RecShapeLinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ListPanelBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view id, reported if that view is missing.
        int id;
        // Each break leaves id set to the view just looked up, so the code after the block knows
        // which one was missing; for example, if recycler is found but tvDesc is not, the message
        // names tvDesc and tvTitle is never searched.
        missingId: {
            id = R.id.recycler;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.tvDesc;
            TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
            if (descriptionText == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            return new ListPanelBinding((RecShapeLinearLayout) rootView, recyclerView, descriptionText,
                    titleText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
