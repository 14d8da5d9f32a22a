/*
 * Binds a scanning page rooted in a ConstraintLayout, with a ProgressBar, a progress TextView and
 * a MyTextSwitcher. The inflate overloads build the page from its layout resource and pass the
 * root to bind. bind finds the three children by id in order and returns a binding only when all
 * are present. Otherwise it throws, naming the first absent one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbezo.mobile.acclerater.R;
import com.melbezo.mobile.acclerater.widget.MyTextSwitcher;

public final class ScanningPageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The bar and textProgress are separate views, and nothing here keeps them in step, so callers
   * update each one.
   */
  @NonNull
  public final ProgressBar progressbar;

  @NonNull
  public final TextView textProgress;

  @NonNull
  public final MyTextSwitcher textSwitcher;

  private ScanningPageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar progressbar, @NonNull TextView textProgress,
      @NonNull MyTextSwitcher textSwitcher) {
    this.rootView = rootView;
    this.progressbar = progressbar;
    this.textProgress = textProgress;
    this.textSwitcher = textSwitcher;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScanningPageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates unattached, with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScanningPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params for the root come from parent when one is given. The view is added only if
    // attachToParent is true, which then requires parent to be non-null.
    View root = inflater.inflate(R.layout.activity_scanning_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScanningPageBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.progressbar;
      // Searched among the views under rootView, not on rootView itself.
      ProgressBar progressbar = ViewBindings.findChildViewById(rootView, id);
      if (progressbar == null) {
        break missingId;
      }

      id = R.id.textProgress;
      TextView textProgress = ViewBindings.findChildViewById(rootView, id);
      if (textProgress == null) {
        break missingId;
      }

      id = R.id.textSwitcher;
      MyTextSwitcher textSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (textSwitcher == null) {
        break missingId;
      }

      // The ConstraintLayout cast is the last check, made after all three lookups succeed.
      return new ScanningPageBinding((ConstraintLayout) rootView, progressbar, textProgress,
          textSwitcher);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
