/*
 * Binds a rename panel rooted in a RecShapeLinearLayout, with fields for a back image, a name
 * EditText, a save button and a title text. inflate builds the panel from its layout resource and
 * hands the new root to bind. bind looks up the four children by id and throws on the first one
 * that is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cy.necessaryview.shapeview.RecShapeLinearLayout;
import com.cy.necessaryview.shapeview.RecShapeTextView;
import com.melbezo.mobile.acclerater.R;

public final class GameAssistLineRenameBinding implements ViewBinding {
  @NonNull
  private final RecShapeLinearLayout rootView;

  @NonNull
  public final ImageView backIv;

  @NonNull
  public final EditText nameEt;

  @NonNull
  public final RecShapeTextView saveBtn;

  @NonNull
  public final TextView titleTv;

  /**
   * Private: only bind builds instances, after all four children have been found.
   */
  private GameAssistLineRenameBinding(@NonNull RecShapeLinearLayout rootView,
      @NonNull ImageView backIv, @NonNull EditText nameEt, @NonNull RecShapeTextView saveBtn,
      @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.backIv = backIv;
    this.nameEt = nameEt;
    this.saveBtn = saveBtn;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public RecShapeLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GameAssistLineRenameBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and attachToParent false, leaving the caller to add the
    // root to a view tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GameAssistLineRenameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and adding the view afterwards means the value passed to
    // bind is the inflated view itself, not the parent. With attachToParent true the parent must
    // be non-null.
    View root = inflater.inflate(R.layout.float_game_assist_lines_rename, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups go backIv, nameEt, saveBtn, titleTv. If nameEt is absent, the block exits with id set
   * to R.id.nameEt, and saveBtn and titleTv are not searched.
   */
  @NonNull
  public static GameAssistLineRenameBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.backIv;
      ImageView backIv = ViewBindings.findChildViewById(rootView, id);
      if (backIv == null) {
        break missingId;
      }

      id = R.id.nameEt;
      EditText nameEt = ViewBindings.findChildViewById(rootView, id);
      if (nameEt == null) {
        break missingId;
      }

      id = R.id.saveBtn;
      RecShapeTextView saveBtn = ViewBindings.findChildViewById(rootView, id);
      if (saveBtn == null) {
        break missingId;
      }

      id = R.id.titleTv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      // The root cast comes last, so a missing child is reported before a wrong root type would
      // be.
      return new GameAssistLineRenameBinding((RecShapeLinearLayout) rootView, backIv, nameEt,
          saveBtn, titleTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
