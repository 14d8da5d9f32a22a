/*
 * Inflates or binds a RelativeLayout screen holding a ShineEffectView under button, a close
 * ImageView and two HorizontalCycleScrollView children. Both inflate overloads inflate
 * activity_vip_upgrade and pass the result to bind. bind then finds the four children by ID, or
 * throws naming the first missing one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbezo.mobile.acclerater.R;
import com.melbezo.mobile.acclerater.widget.HorizontalCycleScrollView;
import com.melbezo.mobile.acclerater.widget.ShineEffectView;

public final class VipUpgradeBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ShineEffectView button;

    @NonNull
    public final ImageView close;

    /**
     * The two scroll views share one class, so only the IDs cycleScrollViewDown and
     * cycleScrollViewUp tell them apart; swapping the IDs in the layout swaps the fields with no
     * error.
     */
    @NonNull
    public final HorizontalCycleScrollView cycleScrollViewDown;

    @NonNull
    public final HorizontalCycleScrollView cycleScrollViewUp;

    private VipUpgradeBinding(@NonNull RelativeLayout rootView, @NonNull ShineEffectView button,
                              @NonNull ImageView close, @NonNull HorizontalCycleScrollView cycleScrollViewDown,
                              @NonNull HorizontalCycleScrollView cycleScrollViewUp) {
        this.rootView = rootView;
        this.button = button;
        this.close = close;
        this.cycleScrollViewDown = cycleScrollViewDown;
        this.cycleScrollViewUp = cycleScrollViewUp;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static VipUpgradeBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root is inflated without layout params from any parent and is never
        // attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static VipUpgradeBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
                                            boolean attachToParent) {
        // Inflates with attach set to false and adds the view by hand, so the parent only supplies
        // layout params unless attachToParent is set. A true flag with a null parent fails at
        // addView.
        View root = inflater.inflate(R.layout.activity_vip_upgrade, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Works on any tree that has the four IDs below a RelativeLayout root, including one inflated
     * elsewhere.
     */
    @NonNull
    public static VipUpgradeBinding bind(@NonNull View rootView) {
        // Each lookup records its ID so that a missing view can be named in the exception.
        int id;
        missingId:
        {
            id = R.id.button;
            ShineEffectView button = ViewBindings.findChildViewById(rootView, id);
            if (button == null) {
                break missingId;
            }

            id = R.id.close;
            ImageView close = ViewBindings.findChildViewById(rootView, id);
            if (close == null) {
                break missingId;
            }

            id = R.id.cycleScrollViewDown;
            HorizontalCycleScrollView cycleScrollViewDown = ViewBindings.findChildViewById(rootView, id);
            if (cycleScrollViewDown == null) {
                break missingId;
            }

            id = R.id.cycleScrollViewUp;
            HorizontalCycleScrollView cycleScrollViewUp = ViewBindings.findChildViewById(rootView, id);
            if (cycleScrollViewUp == null) {
                break missingId;
            }

            return new VipUpgradeBinding((RelativeLayout) rootView, button, close, cycleScrollViewDown,
                    cycleScrollViewUp);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
