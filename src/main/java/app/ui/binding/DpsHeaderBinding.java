/*
 * Binds the three text views of the layout_header_dps_list header to typed fields on a
 * RecShapeRelativeLayout root. inflate builds the layout and hands it to bind. bind checks nameTv,
 * secondInjuryTv and totalDamageTv in that order and throws a NullPointerException naming the
 * first one absent, so a returned binding has all three set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cy.necessaryview.shapeview.RecShapeRelativeLayout;
import com.melbezo.mobile.acclerater.R;

public final class DpsHeaderBinding implements ViewBinding {

  @NonNull private final RecShapeRelativeLayout rootView;

  @NonNull public final TextView nameTv;

  @NonNull public final TextView secondInjuryTv;

  @NonNull public final TextView totalDamageTv;

  private DpsHeaderBinding(@NonNull RecShapeRelativeLayout rootView, @NonNull TextView nameTv,
      @NonNull TextView secondInjuryTv, @NonNull TextView totalDamageTv) {
    this.rootView = rootView;
    this.nameTv = nameTv;
    this.secondInjuryTv = secondInjuryTv;
    this.totalDamageTv = totalDamageTv;
  }

  @Override
  @NonNull
  public RecShapeRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DpsHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DpsHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against the parent to pick up its layout params without attaching, then adds the
    // root only when asked; parent must be non-null in that case.
    View root = inflater.inflate(R.layout.layout_header_dps_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DpsHeaderBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.nameTv;
      TextView nameTv = ViewBindings.findChildViewById(rootView, id);
      if (nameTv == null) {
        break missingId;
      }

      id = R.id.secondInjuryTv;
      TextView secondInjuryTv = ViewBindings.findChildViewById(rootView, id);
      if (secondInjuryTv == null) {
        break missingId;
      }

      id = R.id.totalDamageTv;
      TextView totalDamageTv = ViewBindings.findChildViewById(rootView, id);
      if (totalDamageTv == null) {
        break missingId;
      }

      // The root is cast to RecShapeRelativeLayout only here, after all three lookups succeed, so
      // a wrong root type surfaces as ClassCastException.
      return new DpsHeaderBinding((RecShapeRelativeLayout) rootView, nameTv, secondInjuryTv,
          totalDamageTv);
    }
    // If both nameTv and totalDamageTv are absent, only nameTv is named, because the first miss
    // ends the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
