/*
 * Binds a tab item whose LinearLayout root holds a single required TextView, tabItemTv. Its
 * inflate overloads build the item from its layout resource and then bind it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbezo.mobile.acclerater.R;

public final class LibraryTabItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tabItemTv;

  private LibraryTabItemBinding(@NonNull LinearLayout rootView, @NonNull TextView tabItemTv) {
    this.rootView = rootView;
    this.tabItemTv = tabItemTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibraryTabItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the root gets no layout params built from
    // a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibraryTabItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params here. Adding the root to it is a
    // separate step controlled by attachToParent, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.item_library_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibraryTabItemBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id for the error below.
    int id;
    // With one required child, the block exits only when tabItemTv is not found, and id then holds
    // R.id.tabItemTv.
    missingId: {
      id = R.id.tabItemTv;
      TextView tabItemTv = ViewBindings.findChildViewById(rootView, id);
      if (tabItemTv == null) {
        break missingId;
      }

      // The LinearLayout cast is checked only after tabItemTv is found.
      return new LibraryTabItemBinding((LinearLayout) rootView, tabItemTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
