/*
 * Gives typed access to the children of an already inflated RecShapeLinearLayout. It holds a
 * title, a message, start and end line EditTexts, set and export buttons and a close icon. bind
 * checks the seven ids in order, stops at the first one absent and throws a NullPointerException
 * with its resource name; otherwise every field is set. The class offers no inflate, so the caller
 * inflates the layout and passes its root.
 */
package app.ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cy.necessaryview.shapeview.RecShapeLinearLayout;
import com.cy.necessaryview.shapeview.RecShapeTextView;
import com.melbezo.mobile.acclerater.R;

public final class LineSettingBinding implements ViewBinding {

  @NonNull private final RecShapeLinearLayout rootView;

  @NonNull public final ImageView closeIv;

  @NonNull public final EditText endLineEt;

  @NonNull public final RecShapeTextView exportBtn;

  @NonNull public final TextView msgTv;

  @NonNull public final RecShapeTextView setBtn;

  @NonNull public final EditText startLineEt;

  @NonNull public final TextView titleTv;

  private LineSettingBinding(@NonNull RecShapeLinearLayout rootView, @NonNull ImageView closeIv,
      @NonNull EditText endLineEt, @NonNull RecShapeTextView exportBtn, @NonNull TextView msgTv,
      @NonNull RecShapeTextView setBtn, @NonNull EditText startLineEt, @NonNull TextView titleTv) {
    this.rootView = rootView;
    this.closeIv = closeIv;
    this.endLineEt = endLineEt;
    this.exportBtn = exportBtn;
    this.msgTv = msgTv;
    this.setBtn = setBtn;
    this.startLineEt = startLineEt;
    this.titleTv = titleTv;
  }

  @Override
  @NonNull
  public RecShapeLinearLayout getRoot() {
    return rootView;
  }

  /**
   * Each lookup searches under rootView by id. The id variable keeps the last id tried, so the
   * error after the block can name it.
   */
  @NonNull
  public static LineSettingBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.closeIv;
      ImageView closeIv = ViewBindings.findChildViewById(rootView, id);
      if (closeIv == null) {
        break missingId;
      }

      // endLineEt and startLineEt share the EditText type, so swapping these two lookups would
      // still compile but fill the wrong fields.
      id = R.id.endLineEt;
      EditText endLineEt = ViewBindings.findChildViewById(rootView, id);
      if (endLineEt == null) {
        break missingId;
      }

      id = R.id.exportBtn;
      RecShapeTextView exportBtn = ViewBindings.findChildViewById(rootView, id);
      if (exportBtn == null) {
        break missingId;
      }

      id = R.id.msgTv;
      TextView msgTv = ViewBindings.findChildViewById(rootView, id);
      if (msgTv == null) {
        break missingId;
      }

      id = R.id.setBtn;
      RecShapeTextView setBtn = ViewBindings.findChildViewById(rootView, id);
      if (setBtn == null) {
        break missingId;
      }

      id = R.id.startLineEt;
      EditText startLineEt = ViewBindings.findChildViewById(rootView, id);
      if (startLineEt == null) {
        break missingId;
      }

      id = R.id.titleTv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      // The RecShapeLinearLayout cast comes last, after all seven children were found, so a wrong
      // root type shows up only once the children are all present.
      return new LineSettingBinding((RecShapeLinearLayout) rootView, closeIv, endLineEt, exportBtn,
          msgTv, setBtn, startLineEt, titleTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
