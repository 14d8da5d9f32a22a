/*
 * Binds a ConstraintLayout root to seven children: a close ImageView, TextViews under
 * btnContactUs, tvSubtitle and tvTitle, a RecShapeTextView under btnSubmit, a FlexboxLayout group
 * and an EditText. bind resolves all seven IDs in one pass and fails on the first one not present.
 * The binding keeps only the views and holds no text or state of its own.
 */
package app.ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cy.necessaryview.shapeview.RecShapeTextView;
import com.google.android.flexbox.FlexboxLayout;
import com.melbezo.mobile.acclerater.R;

public final class FeedbackDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnClose;

  /**
   * btnContactUs is typed as a plain TextView, not a button class, so any TextView with this ID
   * satisfies bind.
   */
  @NonNull
  public final TextView btnContactUs;

  @NonNull
  public final RecShapeTextView btnSubmit;

  /**
   * FlexboxLayout comes from the flexbox library. bind only checks that the group exists and does
   * not look at its children.
   */
  @NonNull
  public final FlexboxLayout feedbackGroup;

  /**
   * The binding keeps the EditText, not its contents, so current input must be read through
   * inputFeedback at the time it is needed.
   */
  @NonNull
  public final EditText inputFeedback;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  private FeedbackDialogBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnClose,
      @NonNull TextView btnContactUs, @NonNull RecShapeTextView btnSubmit,
      @NonNull FlexboxLayout feedbackGroup, @NonNull EditText inputFeedback,
      @NonNull TextView tvSubtitle, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnContactUs = btnContactUs;
    this.btnSubmit = btnSubmit;
    this.feedbackGroup = feedbackGroup;
    this.inputFeedback = inputFeedback;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The checks run in this order: btnClose, btnContactUs, btnSubmit, feedbackGroup, inputFeedback,
   * tvSubtitle, tvTitle. When several IDs are missing, only the first in this order appears in the
   * message.
   */
  @NonNull
  public static FeedbackDialogBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.btnClose;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnContactUs;
      TextView btnContactUs = ViewBindings.findChildViewById(rootView, id);
      if (btnContactUs == null) {
        break missingId;
      }

      id = R.id.btnSubmit;
      RecShapeTextView btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.feedbackGroup;
      FlexboxLayout feedbackGroup = ViewBindings.findChildViewById(rootView, id);
      if (feedbackGroup == null) {
        break missingId;
      }

      id = R.id.inputFeedback;
      EditText inputFeedback = ViewBindings.findChildViewById(rootView, id);
      if (inputFeedback == null) {
        break missingId;
      }

      id = R.id.tvSubtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new FeedbackDialogBinding((ConstraintLayout) rootView, btnClose, btnContactUs,
          btnSubmit, feedbackGroup, inputFeedback, tvSubtitle, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
