/*
 * Gives typed access to a LinearLayout row and three of its descendants found by id. Only bind is
 * offered, so callers supply a view already inflated elsewhere. bind checks each id in turn and
 * throws a NullPointerException naming the first one absent.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cy.necessaryview.shapeview.RecShapeTextView;

import com.melbezo.mobile.acclerater.R;

/**
 * Binds a message row: image, message text and red badge count.
 */
public final class MessageItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView image;

  /**
   * Not looked up by id: bind assigns it the root view itself, so it is the same object getRoot
   * returns.
   */
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final RecShapeTextView redNum;

  private MessageItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView image,
      @NonNull LinearLayout contentLayout, @NonNull TextView messageText,
      @NonNull RecShapeTextView redNumber) {
    this.rootView = rootView;
    this.image = image;
    this.contentLayout = contentLayout;
    this.messageText = messageText;
    this.redNum = redNumber;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageItemBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found, for the error message.
    int id;
    missingId: {
      // image is checked first, so a row lacking both image and msgTv reports image.
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, R.id.image);
      if (image == null) {
        break missingId;
      }

      // This cast needs no null check and does not change id, because a wrong root type throws a
      // ClassCastException instead of reaching the error exit.
      LinearLayout contentLayout = (LinearLayout) rootView;

      // The fully qualified R is the same class as the imported one, so these ids resolve the same
      // way as R.id.image.
      id = com.melbezo.mobile.acclerater.R.id.msgTv;
      TextView messageText = ViewBindings.findChildViewById(rootView,
          com.melbezo.mobile.acclerater.R.id.msgTv);
      if (messageText == null) {
        break missingId;
      }

      id = com.melbezo.mobile.acclerater.R.id.redNum;
      RecShapeTextView redNumber = ViewBindings.findChildViewById(rootView,
          com.melbezo.mobile.acclerater.R.id.redNum);
      if (redNumber == null) {
        break missingId;
      }

      // The root appears twice in effect, once as rootView and once as contentLayout.
      return new MessageItemBinding((LinearLayout) rootView, image, contentLayout, messageText,
          redNumber);
    }
    // getResourceName turns the failed numeric id into its full resource name, so the message
    // identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
