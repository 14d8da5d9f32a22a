/*
 * Binds the views of one layout: a copy image, an avatar image, a LinearLayout container, an
 * account constraint container, a logout button, an included title bar and an account text.
 * inflate and inflateAttach inflate the layout and pass its root to bind. bind looks up seven
 * children in a fixed order and turns the title bar view into a nested SearchTitleBarBinding. It
 * throws a NullPointerException naming the first id that is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cy.necessaryview.shapeview.RecShapeTextView;
import com.melbezo.mobile.acclerater.R;

public final class SettingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final ImageView btnCopy;

  @NonNull
  public final ImageView icAvatar;

  @NonNull
  public final LinearLayout itemMainLy;

  @NonNull
  public final ConstraintLayout llAccount;

  @NonNull
  public final RecShapeTextView logoutBtn;

  /**
   * This holds a nested binding, not a View. Its own views are reached through this object.
   */
  @NonNull
  public final SearchTitleBarBinding titleBar;

  @NonNull
  public final TextView tvAccount;

  private SettingBinding(@NonNull ConstraintLayout rootLayout, @NonNull ImageView btnCopy,
      @NonNull ImageView icAvatar, @NonNull LinearLayout itemMainLayout,
      @NonNull ConstraintLayout llAccount, @NonNull RecShapeTextView logoutBtn,
      @NonNull SearchTitleBarBinding titleBar, @NonNull TextView tvAccount) {
    this.rootLayout = rootLayout;
    this.btnCopy = btnCopy;
    this.icAvatar = icAvatar;
    this.itemMainLy = itemMainLayout;
    this.llAccount = llAccount;
    this.logoutBtn = logoutBtn;
    this.titleBar = titleBar;
    this.tvAccount = tvAccount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static SettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflateAttach(inflater, null, false);
  }

  @NonNull
  public static SettingBinding inflateAttach(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent only shapes the root's layout params, because attachToRoot is false. Attaching is
    // left to addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run btnCopy, icAvatar, itemMainLy, llAccount, logoutBtn, titleBarV, tvAccount. A
    // break leaves id at the first one that is null, so later missing views go unreported.
    missingId: {
      id = R.id.btnCopy;
      ImageView btnCopy = ViewBindings.findChildViewById(rootView, id);
      if (btnCopy == null) {
        break missingId;
      }

      id = R.id.icAvatar;
      ImageView icAvatar = ViewBindings.findChildViewById(rootView, id);
      if (icAvatar == null) {
        break missingId;
      }

      id = R.id.itemMainLy;
      LinearLayout itemMainLayout = ViewBindings.findChildViewById(rootView, id);
      if (itemMainLayout == null) {
        break missingId;
      }

      id = R.id.llAccount;
      ConstraintLayout llAccount = ViewBindings.findChildViewById(rootView, id);
      if (llAccount == null) {
        break missingId;
      }

      id = R.id.logoutBtn;
      RecShapeTextView logoutBtn = ViewBindings.findChildViewById(rootView, id);
      if (logoutBtn == null) {
        break missingId;
      }

      id = R.id.titleBarV;
      // The included title bar is fetched as a plain View and then wrapped by
      // SearchTitleBarBinding.bind. Anything that call throws propagates out before tvAccount is
      // checked.
      View titleBarV = ViewBindings.findChildViewById(rootView, id);
      if (titleBarV == null) {
        break missingId;
      }
      SearchTitleBarBinding binding_titleBar = SearchTitleBarBinding.bind(titleBarV);

      id = R.id.tvAccount;
      TextView tvAccount = ViewBindings.findChildViewById(rootView, id);
      if (tvAccount == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all seven lookups pass. A root of the
      // wrong type is therefore reported as ClassCastException, not as a missing id.
      return new SettingBinding((ConstraintLayout) rootView, btnCopy, icAvatar, itemMainLayout,
          llAccount, logoutBtn, binding_titleBar, tvAccount);
    }
    // Only a break reaches this line. id holds the id whose lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
