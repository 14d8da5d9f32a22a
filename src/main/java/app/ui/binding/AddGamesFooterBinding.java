/*
 * Gives typed access to a layout whose root is a RelativeLayout holding one required TextView,
 * addGamesTv. Both inflate overloads build the tree from layout_space_acc_list_footer and pass it
 * to bind. bind can also be called on a view inflated elsewhere, and it returns a binding only
 * when the child is found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbezo.mobile.acclerater.R;

public final class AddGamesFooterBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView addGamesTv;

  private AddGamesFooterBinding(@NonNull RelativeLayout rootView, @NonNull TextView addGamesTv) {
    this.rootView = rootView;
    this.addGamesTv = addGamesTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddGamesFooterBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's own layout_ attributes are not turned into layout params, so
    // the caller must attach getRoot() and size it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddGamesFooterBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and addView does the attaching instead. A null
    // parent with attachToParent set to true therefore fails at addView.
    View root = inflater.inflate(R.layout.layout_space_acc_list_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddGamesFooterBinding bind(@NonNull View rootView) {
    // Any missing required child breaks out with its id to the error below.
    int id;
    missingId: {
      id = R.id.addGamesTv;
      TextView addGamesTv = ViewBindings.findChildViewById(rootView, id);
      if (addGamesTv == null) {
        break missingId;
      }

      // The cast runs after the lookup, so a root that is not a RelativeLayout throws
      // ClassCastException only when addGamesTv exists.
      return new AddGamesFooterBinding((RelativeLayout) rootView, addGamesTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
