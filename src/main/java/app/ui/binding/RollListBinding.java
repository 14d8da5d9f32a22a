/*
 * Binds a list panel whose root is a LinearLayout. It exposes a RollTextView, a close image, a
 * shaped list container and an InterceptEventRecyclerView. bind looks up four child views in order
 * and throws a NullPointerException naming the first one that is absent. contentLayout is the root
 * itself rather than a looked-up child, and the caller supplies an already inflated root.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cy.necessaryview.shapeview.RecShapeLinearLayout;
import com.melbezo.mobile.acclerater.R;
import com.melbezo.mobile.acclerater.widget.InterceptEventRecyclerView;
import com.qy.target.view.RollTextView;

public final class RollListBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    public final RollTextView ballText;

    @NonNull
    public final ImageView closeImage;

    /**
     * Same reference as the root that getRoot returns; it is set by a cast, not by an ID.
     */
    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final RecShapeLinearLayout listLayout;

    @NonNull
    public final InterceptEventRecyclerView listView;

    /**
     * Receives rootView twice, once as rootLayout and once as contentLayout.
     */
    private RollListBinding(@NonNull LinearLayout rootLayout, @NonNull RollTextView ballText,
                            @NonNull ImageView closeImage, @NonNull LinearLayout contentLayout,
                            @NonNull RecShapeLinearLayout listLayout,
                            @NonNull InterceptEventRecyclerView listView) {
        this.rootLayout = rootLayout;
        this.ballText = ballText;
        this.closeImage = closeImage;
        this.contentLayout = contentLayout;
        this.listLayout = listLayout;
        this.listView = listView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static RollListBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.ballTv;
            RollTextView ballText = ViewBindings.findChildViewById(rootView, id);
            if (ballText == null) {
                break missingId;
            }

            id = R.id.closeIv;
            ImageView closeImage = ViewBindings.findChildViewById(rootView, id);
            if (closeImage == null) {
                break missingId;
            }

            // The cast sits between lookups, so a root of the wrong type throws ClassCastException
            // here even when listLyt or listRv is also absent.
            LinearLayout contentLayout = (LinearLayout) rootView;

            id = R.id.listLyt;
            RecShapeLinearLayout listLayout = ViewBindings.findChildViewById(rootView, id);
            if (listLayout == null) {
                break missingId;
            }

            id = R.id.listRv;
            InterceptEventRecyclerView listView = ViewBindings.findChildViewById(rootView, id);
            if (listView == null) {
                break missingId;
            }

            // Reached only when all four lookups succeed; every field of the new instance is
            // therefore non-null.
            return new RollListBinding((LinearLayout) rootView, ballText, closeImage, contentLayout,
                    listLayout, listView);
        }
        // Reached only through a break, with id set to the first ID whose lookup returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
