/*
 * Binds a colour-choice item whose root RecShapeRelativeLayout also serves as its layout field,
 * plus one required image, selectedIv. It can inflate that item from its layout resource before
 * binding it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cy.necessaryview.shapeview.RecShapeRelativeLayout;
import com.melbezo.mobile.acclerater.R;

public final class GameAssistLineColorItemBinding implements ViewBinding {
  @NonNull
  private final RecShapeRelativeLayout rootView;

  /**
   * Same object as rootView: bind casts the root once and stores it under both names.
   */
  @NonNull
  public final RecShapeRelativeLayout layout;

  @NonNull
  public final ImageView selectedIv;

  private GameAssistLineColorItemBinding(@NonNull RecShapeRelativeLayout rootView,
      @NonNull RecShapeRelativeLayout layout, @NonNull ImageView selectedIv) {
    this.rootView = rootView;
    this.layout = layout;
    this.selectedIv = selectedIv;
  }

  @Override
  @NonNull
  public RecShapeRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GameAssistLineColorItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating with no parent and no attachment, so the root gets no layout params
    // from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GameAssistLineColorItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params for the root. Attachment is
    // done by hand below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.float_game_assist_lines_item_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GameAssistLineColorItemBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id for the error below.
    int id;
    missingId: {
      // This cast happens before any lookup, so a root of the wrong type throws ClassCastException
      // even if selectedIv exists.
      RecShapeRelativeLayout layout = (RecShapeRelativeLayout) rootView;

      id = R.id.selectedIv;
      ImageView selectedIv = ViewBindings.findChildViewById(rootView, id);
      if (selectedIv == null) {
        break missingId;
      }

      return new GameAssistLineColorItemBinding((RecShapeRelativeLayout) rootView, layout, selectedIv);
    }
    // When selectedIv is missing, id still holds R.id.selectedIv, and its resource name goes into
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
