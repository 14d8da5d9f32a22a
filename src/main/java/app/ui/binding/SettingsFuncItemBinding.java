/*
 * Maps the item_settings_func layout, whose root is a RecShapeLinearLayout, onto typed fields.
 * inflate creates the tree, and bind collects two image views, two text views and a SwitchButton
 * from it by id. The root is stored twice, as the private rootView and the public itemLy, so
 * getRoot and itemLy return the same object. A missing child stops bind with an exception naming
 * it, so a returned binding always has every field set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cy.necessaryview.shapeview.RecShapeLinearLayout;
import com.kyleduo.switchbutton.SwitchButton;
import com.melbezo.mobile.acclerater.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SettingsFuncItemBinding implements ViewBinding {
  @NonNull
  private final RecShapeLinearLayout rootView;

  @NonNull
  public final ImageView arrowIV;

  @NonNull
  public final ImageView iconIv;

  /**
   * Same object as rootView, not a separate child view.
   */
  @NonNull
  public final RecShapeLinearLayout itemLy;

  @NonNull
  public final TextView msgTv;

  @NonNull
  public final TextView nameTv;

  @NonNull
  public final SwitchButton switchBtn;

  private SettingsFuncItemBinding(@NonNull RecShapeLinearLayout rootView,
      @NonNull ImageView arrowIV, @NonNull ImageView iconIv, @NonNull RecShapeLinearLayout itemLy,
      @NonNull TextView msgTv, @NonNull TextView nameTv, @NonNull SwitchButton switchBtn) {
    this.rootView = rootView;
    this.arrowIV = arrowIV;
    this.iconIv = iconIv;
    this.itemLy = itemLy;
    this.msgTv = msgTv;
    this.nameTv = nameTv;
    this.switchBtn = switchBtn;
  }

  @Override
  @NonNull
  public RecShapeLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsFuncItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsFuncItemBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false and the view is added by hand afterwards. Passing
    // attachToParent true with a null parent therefore fails at addView.
    View root = inflater.inflate(R.layout.item_settings_func, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsFuncItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a failed lookup can be reported by name.
    int id;
    missingId: {
      id = R.id.arrowIV;
      ImageView arrowIV = ViewBindings.findChildViewById(rootView, id);
      if (arrowIV == null) {
        break missingId;
      }

      id = R.id.iconIv;
      ImageView iconIv = ViewBindings.findChildViewById(rootView, id);
      if (iconIv == null) {
        break missingId;
      }

      // itemLy is the root itself rather than one of its descendants, so it is taken by cast with
      // no id lookup and is never reported missing. If the root is not a RecShapeLinearLayout,
      // this throws ClassCastException after arrowIV and iconIv were found but before msgTv,
      // nameTv and switchBtn are searched.
      RecShapeLinearLayout itemLy = (RecShapeLinearLayout) rootView;

      id = R.id.msgTv;
      TextView msgTv = ViewBindings.findChildViewById(rootView, id);
      if (msgTv == null) {
        break missingId;
      }

      id = R.id.nameTv;
      TextView nameTv = ViewBindings.findChildViewById(rootView, id);
      if (nameTv == null) {
        break missingId;
      }

      id = R.id.switchBtn;
      SwitchButton switchBtn = ViewBindings.findChildViewById(rootView, id);
      if (switchBtn == null) {
        break missingId;
      }

      // The same cast already succeeded above, so it cannot fail here. The root is passed both as
      // rootView and as itemLy.
      return new SettingsFuncItemBinding((RecShapeLinearLayout) rootView, arrowIV, iconIv, itemLy,
          msgTv, nameTv, switchBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
