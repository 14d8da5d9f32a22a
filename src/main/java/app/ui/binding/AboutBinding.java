/*
 * Holds typed references to the views of the about screen so callers can reach them without
 * repeated lookups. Either inflate call builds activity_about and passes the result to bind. bind
 * looks up each required child by id in a fixed order and builds the binding only once every
 * lookup has succeeded. The first absent id stops the lookups and is reported by resource name in
 * a NullPointerException, so a partly bound instance is never returned. The private constructor
 * sets each field once, and bind is the only caller of that constructor.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cy.necessaryview.shapeview.RecShapeLinearLayout;
import com.melbezo.mobile.acclerater.R;

public final class AboutBinding implements ViewBinding {

  /**
   * Kept private and exposed through getRoot, which returns the same view that bind received, cast
   * to ConstraintLayout.
   */
  @NonNull private final ConstraintLayout rootView;

  @NonNull public final TextView debugInfoTv;

  @NonNull public final RecShapeLinearLayout itemListLy;

  @NonNull public final ImageView logoImgV;

  @NonNull public final LinearLayout privacyPolicyLayout;

  @NonNull public final TextView privacyPolicyTv;

  /**
   * A nested binding for the included title bar, not a view itself; the title bar's own children
   * are reached through it.
   */
  @NonNull public final SearchTitleBarBinding titleBar;

  @NonNull public final TextView userAgreementTv;

  @NonNull public final TextView versionTv;

  private AboutBinding(@NonNull ConstraintLayout rootView, @NonNull TextView debugInfoTv,
      @NonNull RecShapeLinearLayout itemListLayout, @NonNull ImageView logoImgV,
      @NonNull LinearLayout privacyPolicyLayout, @NonNull TextView privacyPolicyTv,
      @NonNull SearchTitleBarBinding titleBar, @NonNull TextView userAgreementTv,
      @NonNull TextView versionTv) {
    this.rootView = rootView;
    this.debugInfoTv = debugInfoTv;
    this.itemListLy = itemListLayout;
    this.logoImgV = logoImgV;
    this.privacyPolicyLayout = privacyPolicyLayout;
    this.privacyPolicyTv = privacyPolicyTv;
    this.titleBar = titleBar;
    this.userAgreementTv = userAgreementTv;
    this.versionTv = versionTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and no attach, so the root gets no layout params from a
    // parent and stays detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with the parent but attachToRoot false lets the parent's layout params apply to
    // the root while returning the root rather than the parent; attaching is then done by hand.
    // When attachToParent is true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.activity_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.debugInfoTv;
      TextView debugInfoTv = ViewBindings.findChildViewById(rootView, id);
      if (debugInfoTv == null) {
        break missingId;
      }

      // Field and id names differ here: privacyPolicyLayout reads privacyPolicyLy and
      // privacyPolicyTv reads privacyPolicyT.
      id = R.id.itemListLy;
      RecShapeLinearLayout itemListLayout = ViewBindings.findChildViewById(rootView, id);
      if (itemListLayout == null) {
        break missingId;
      }

      id = R.id.logoImgV;
      ImageView logoImgV = ViewBindings.findChildViewById(rootView, id);
      if (logoImgV == null) {
        break missingId;
      }

      id = R.id.privacyPolicyLy;
      LinearLayout privacyPolicyLayout = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyLayout == null) {
        break missingId;
      }

      id = R.id.privacyPolicyT;
      TextView privacyPolicyTv = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyTv == null) {
        break missingId;
      }

      id = R.id.titleBarV;
      View titleBarV = ViewBindings.findChildViewById(rootView, id);
      if (titleBarV == null) {
        break missingId;
      }
      // SearchTitleBarBinding.bind turns the found view into the nested title bar binding, so the
      // field holds that binding rather than titleBarV.
      SearchTitleBarBinding titleBar = SearchTitleBarBinding.bind(titleBarV);

      // The id userAgreementT also differs from the field name userAgreementTv.
      id = R.id.userAgreementT;
      TextView userAgreementTv = ViewBindings.findChildViewById(rootView, id);
      if (userAgreementTv == null) {
        break missingId;
      }

      id = R.id.versionTv;
      TextView versionTv = ViewBindings.findChildViewById(rootView, id);
      if (versionTv == null) {
        break missingId;
      }

      // The cast to ConstraintLayout runs only after every child was found, so a root of another
      // type throws ClassCastException here instead of the missing-view error.
      return new AboutBinding((ConstraintLayout) rootView, debugInfoTv, itemListLayout, logoImgV,
          privacyPolicyLayout, privacyPolicyTv, titleBar, userAgreementTv, versionTv);
    }
    // getResourceName gives the package:type/entry form, so an absent versionTv yields a message
    // ending in id/versionTv.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
