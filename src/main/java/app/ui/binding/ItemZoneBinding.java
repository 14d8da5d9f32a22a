/*
 * Gives typed access to a zone entry. The LinearLayout root holds a hot marker image, an arrow
 * image, a shaped child container, a name text and a shaped title row. bind is the only factory.
 * It takes an inflated root and looks up the five children in declaration order. It returns a
 * binding when all are present and otherwise throws a NullPointerException with the first missing
 * resource name. The fields are public and final, so callers read them directly but cannot
 * reassign them.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cy.necessaryview.shapeview.RecShapeLinearLayout;
import com.cy.necessaryview.shapeview.RecShapeRelativeLayout;
import com.melbezo.mobile.acclerater.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemZoneBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Found under R.id.isHotImgV; the constructor takes it as hotIcon.
     */
    @NonNull
    public final ImageView isHotImgV;
    /**
     * Found under R.id.zoneArrowImgV.
     */
    @NonNull
    public final ImageView zoneArrowIcon;

    /**
     * Found under R.id.zoneChildLy.
     */
    @NonNull
    public final RecShapeLinearLayout zoneChildLayout;

    @NonNull
    public final TextView zoneNameText;

    /**
     * Found under R.id.zoneTitleRy.
     */
    @NonNull
    public final RecShapeRelativeLayout zoneTitleLayout;

    private ItemZoneBinding(@NonNull LinearLayout rootView,
                            @NonNull ImageView hotIcon, @NonNull ImageView zoneArrowIcon, @NonNull RecShapeLinearLayout zoneChildLayout,
                            @NonNull TextView zoneNameText, @NonNull RecShapeRelativeLayout zoneTitleLayout) {
        this.rootView = rootView;
        this.isHotImgV = hotIcon;
        this.zoneArrowIcon = zoneArrowIcon;
        this.zoneChildLayout = zoneChildLayout;
        this.zoneNameText = zoneNameText;
        this.zoneTitleLayout = zoneTitleLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemZoneBinding bind(@NonNull View rootView) {
        // Each lookup stores its id first so a missing view can be named in the exception.
        int id;
        // The order is isHotImgV, zoneArrowImgV, zoneChildLy, zoneNameT, zoneTitleRy. If both
        // images are missing, only isHotImgV is reported.
        missingId: {
            id = R.id.isHotImgV;
            ImageView hotIcon = ViewBindings.findChildViewById(rootView, id);
            if (hotIcon == null) {
                break missingId;
            }

            id = R.id.zoneArrowImgV;
            ImageView zoneArrowIcon = ViewBindings.findChildViewById(rootView, id);
            if (zoneArrowIcon == null) {
                break missingId;
            }

            id = R.id.zoneChildLy;
            RecShapeLinearLayout zoneChildLayout = ViewBindings.findChildViewById(rootView, id);
            if (zoneChildLayout == null) {
                break missingId;
            }

            id = R.id.zoneNameT;
            TextView zoneNameText = ViewBindings.findChildViewById(rootView, id);
            if (zoneNameText == null) {
                break missingId;
            }

            id = R.id.zoneTitleRy;
            RecShapeRelativeLayout zoneTitleLayout = ViewBindings.findChildViewById(rootView, id);
            if (zoneTitleLayout == null) {
                break missingId;
            }

            // hotIcon and zoneArrowIcon share the ImageView type, so their positions must follow
            // the constructor's order. The root cast fails if the root is not a LinearLayout.
            return new ItemZoneBinding((LinearLayout) rootView, hotIcon, zoneArrowIcon,
                    zoneChildLayout, zoneNameText, zoneTitleLayout);
        }
        // A break leaves id at the failed lookup, and that id's resource name becomes the
        // exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
