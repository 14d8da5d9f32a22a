/*
 * Connects the item_select_server_node layout to typed fields for one server node row. Both
 * inflate overloads build the view tree and pass it to bind. bind looks up each required child by
 * id and hands them to the private constructor, so every instance holds all five views non-null.
 * If any child is missing, construction stops with an exception instead of returning a partly
 * filled binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.cy.necessaryview.shapeview.RecShapeLinearLayout;
import com.melbezo.mobile.acclerater.R;

/**
 * Binds item_select_server_node.
 */
public final class ItemSelectServerNodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecShapeLinearLayout nodeItemLayout;

  @NonNull
  public final TextView nodeNameT;

  @NonNull
  public final TextView nodeSpeedT;

  @NonNull
  public final TextView bestFlagT;

  @NonNull
  public final ImageView nodeSelectImgV;

  /**
   * Only bind calls this, and only after every lookup has succeeded, which is why each field can
   * be final and non-null.
   */
  private ItemSelectServerNodeBinding(@NonNull LinearLayout rootView, @NonNull RecShapeLinearLayout nodeItemLayout, @NonNull TextView nodeNameT, @NonNull TextView nodeSpeedT, @NonNull TextView bestFlagT, @NonNull ImageView nodeSelectImgV) {
    this.rootView = rootView;
    this.nodeItemLayout = nodeItemLayout;
    this.nodeNameT = nodeNameT;
    this.nodeSpeedT = nodeSpeedT;
    this.bestFlagT = bestFlagT;
    this.nodeSelectImgV = nodeSelectImgV;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSelectServerNodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is always inflated with attach set to false, so parent only supplies layout
   * parameters for the root. The root is then added by hand when attachToParent is true, which
   * needs a non-null parent.
   */
  @NonNull
  public static ItemSelectServerNodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_select_server_node, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSelectServerNodeBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores id before its lookup. When a lookup returns null and control leaves the
    // block, id still names that view, and the first missing view in this order is the one
    // reported.
    missingId: {
      id = R.id.nodeItemLayout;
      RecShapeLinearLayout nodeItemLayout = ViewBindings.findChildViewById(rootView, id);
      if (nodeItemLayout == null) {
        break missingId;
      }

      id = R.id.nodeNameT;
      TextView nodeNameT = ViewBindings.findChildViewById(rootView, id);
      if (nodeNameT == null) {
        break missingId;
      }

      id = R.id.nodeSpeedT;
      TextView nodeSpeedT = ViewBindings.findChildViewById(rootView, id);
      if (nodeSpeedT == null) {
        break missingId;
      }

      id = R.id.bestFlagT;
      TextView bestFlagT = ViewBindings.findChildViewById(rootView, id);
      if (bestFlagT == null) {
        break missingId;
      }

      id = R.id.nodeSelectImgV;
      ImageView nodeSelectImgV = ViewBindings.findChildViewById(rootView, id);
      if (nodeSelectImgV == null) {
        break missingId;
      }

      // Throws ClassCastException if the root passed in is not a LinearLayout, even when all five
      // children were found.
      return new ItemSelectServerNodeBinding((LinearLayout) rootView, nodeItemLayout, nodeNameT, nodeSpeedT, bestFlagT, nodeSelectImgV);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
