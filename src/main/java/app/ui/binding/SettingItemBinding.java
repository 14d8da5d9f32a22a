/*
 * Binds a RecShapeLinearLayout row made of a title TextView, a description TextView, a
 * RecShapeTextView and a SwitchButton from the switchbutton library. bind finds all four in field
 * order and throws naming the first ID it cannot find. Both operationBtnT and operationSb must be
 * present in the layout, whichever of them a caller shows.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cy.necessaryview.shapeview.RecShapeLinearLayout;
import com.cy.necessaryview.shapeview.RecShapeTextView;
import com.kyleduo.switchbutton.SwitchButton;
import com.melbezo.mobile.acclerater.R;

public final class SettingItemBinding implements ViewBinding {
  @NonNull
  private final RecShapeLinearLayout rootView;

  @NonNull
  public final TextView descT;

  @NonNull
  public final RecShapeTextView operationBtnT;

  /**
   * bind stores only the view, so its checked state and listeners are left for the caller to set.
   */
  @NonNull
  public final SwitchButton operationSb;

  @NonNull
  public final TextView titleT;

  private SettingItemBinding(@NonNull RecShapeLinearLayout rootView, @NonNull TextView descT,
      @NonNull RecShapeTextView operationBtnT, @NonNull SwitchButton operationSb,
      @NonNull TextView titleT) {
    this.rootView = rootView;
    this.descT = descT;
    this.operationBtnT = operationBtnT;
    this.operationSb = operationSb;
    this.titleT = titleT;
  }

  @Override
  @NonNull
  public RecShapeLinearLayout getRoot() {
    return rootView;
  }

  /**
   * Checks descT, operationBtnT, operationSb and titleT in that order. The exception names the
   * first missing ID in that order: for example, with both operationSb and titleT absent, it names
   * operationSb.
   */
  @NonNull
  public static SettingItemBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.descT;
      TextView descT = ViewBindings.findChildViewById(rootView, id);
      if (descT == null) {
        break missingId;
      }

      id = R.id.operationBtnT;
      RecShapeTextView operationBtnT = ViewBindings.findChildViewById(rootView, id);
      if (operationBtnT == null) {
        break missingId;
      }

      id = R.id.operationSb;
      SwitchButton operationSb = ViewBindings.findChildViewById(rootView, id);
      if (operationSb == null) {
        break missingId;
      }

      id = R.id.titleT;
      TextView titleT = ViewBindings.findChildViewById(rootView, id);
      if (titleT == null) {
        break missingId;
      }

      return new SettingItemBinding((RecShapeLinearLayout) rootView, descT, operationBtnT,
          operationSb, titleT);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
