/*
 * Binds an already inflated LinearLayout holding privacy-policy and terms TextViews. It exposes
 * the root twice, as the private rootView and the public layout. bind throws, naming the first of
 * the two texts it cannot find.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbezo.mobile.acclerater.R;

public final class PolicyTermsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layout;

  @NonNull
  public final TextView privacyPolicy;

  @NonNull
  public final TextView terms;

  private PolicyTermsBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout layout,
      @NonNull TextView privacyPolicy, @NonNull TextView terms) {
    this.rootView = rootView;
    this.layout = layout;
    this.privacyPolicy = privacyPolicy;
    this.terms = terms;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PolicyTermsBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id for the error below.
    int id;
    missingId: {
      // The root cast runs first, so a wrong root type throws before either text is looked up.
      LinearLayout layout = (LinearLayout) rootView;

      // privacyPolicy is checked before terms, so if both are absent only privacyPolicy is named.
      id = R.id.privacyPolicy;
      TextView privacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicy == null) {
        break missingId;
      }

      id = R.id.terms;
      TextView terms = ViewBindings.findChildViewById(rootView, id);
      if (terms == null) {
        break missingId;
      }

      return new PolicyTermsBinding((LinearLayout) rootView, layout, privacyPolicy, terms);
    }
    // The message carries the resource name of the id left by the failing lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
