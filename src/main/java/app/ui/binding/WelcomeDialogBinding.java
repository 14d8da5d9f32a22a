/*
 * Binds a welcome dialog rooted in a RecShapeRelativeLayout to sixteen public fields. These
 * include title and description texts, two numbered icon, title and description sets, a notice
 * icon and text, a constraint Group, a RecShapeTextView, and a LinearLayout beside a ProgressBar.
 * Only bind exists, and it takes an already inflated root. It resolves fifteen children by id in a
 * fixed order and takes the container straight from the root. The first id that cannot be found
 * ends the bind with a NullPointerException naming it, so every field of a returned binding is
 * non-null.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;

import com.cy.necessaryview.shapeview.RecShapeRelativeLayout;
import com.cy.necessaryview.shapeview.RecShapeTextView;
import com.melbezo.mobile.acclerater.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class WelcomeDialogBinding implements ViewBinding {
  @NonNull
  private final RecShapeRelativeLayout rootLayout;

  @NonNull
  public final ImageView closeIcon;

  /**
   * The same object as getRoot's result, taken from rootView without a lookup.
   */
  @NonNull
  public final RecShapeRelativeLayout container;

  @NonNull
  public final TextView descText;

  @NonNull
  public final RecShapeTextView initializeButton;

  @NonNull
  public final LinearLayout initializingLyt;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView welcomeDesc1Text;

  @NonNull
  public final TextView welcomeDesc2Text;

  @NonNull
  public final ImageView welcomeIcon1;

  @NonNull
  public final ImageView welcomeIcon2;

  /**
   * A constraint Group is a helper view that refers to other views by id. bind only checks that
   * the Group itself exists, not the views it lists.
   */
  @NonNull
  public final Group welcomeInfoGroup;

  @NonNull
  public final ImageView welcomeNoticeIcon;

  @NonNull
  public final TextView welcomeNoticeText;

  @NonNull
  public final TextView welcomeTitle1Text;

  @NonNull
  public final TextView welcomeTitle2Text;

  private WelcomeDialogBinding(@NonNull RecShapeRelativeLayout rootLayout,
      @NonNull ImageView closeIcon, @NonNull RecShapeRelativeLayout container,
      @NonNull TextView descText, @NonNull RecShapeTextView initializeButton,
      @NonNull LinearLayout initializingLayout, @NonNull ProgressBar progressBar,
      @NonNull TextView titleText, @NonNull TextView welcomeDesc1Text,
      @NonNull TextView welcomeDesc2Text, @NonNull ImageView welcomeIcon1,
      @NonNull ImageView welcomeIcon2, @NonNull Group welcomeInfoGroup,
      @NonNull ImageView welcomeNoticeIcon, @NonNull TextView welcomeNoticeText,
      @NonNull TextView welcomeTitle1Text, @NonNull TextView welcomeTitle2Text) {
    this.rootLayout = rootLayout;
    this.closeIcon = closeIcon;
    this.container = container;
    this.descText = descText;
    this.initializeButton = initializeButton;
    this.initializingLyt = initializingLayout;
    this.progressBar = progressBar;
    this.titleText = titleText;
    this.welcomeDesc1Text = welcomeDesc1Text;
    this.welcomeDesc2Text = welcomeDesc2Text;
    this.welcomeIcon1 = welcomeIcon1;
    this.welcomeIcon2 = welcomeIcon2;
    this.welcomeInfoGroup = welcomeInfoGroup;
    this.welcomeNoticeIcon = welcomeNoticeIcon;
    this.welcomeNoticeText = welcomeNoticeText;
    this.welcomeTitle1Text = welcomeTitle1Text;
    this.welcomeTitle2Text = welcomeTitle2Text;
  }

  @Override
  @NonNull
  public RecShapeRelativeLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static WelcomeDialogBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    missingId: {
      // closeIv is looked up first. For a root that is not a ViewGroup, every lookup returns null,
      // so closeIv is the id reported.
      id = R.id.closeIv;
      ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      // The container is the root itself, so it is cast instead of searched for, because
      // findChildViewById looks only below the root. A root of another type throws
      // ClassCastException here, before descTv is looked up.
      RecShapeRelativeLayout container = (RecShapeRelativeLayout) rootView;

      id = R.id.descTv;
      TextView descText = ViewBindings.findChildViewById(rootView, id);
      if (descText == null) {
        break missingId;
      }

      id = R.id.initializeNowBtn;
      RecShapeTextView initializeButton = ViewBindings.findChildViewById(rootView, id);
      if (initializeButton == null) {
        break missingId;
      }

      id = R.id.initializingLyt;
      LinearLayout initializingLayout = ViewBindings.findChildViewById(rootView, id);
      if (initializingLayout == null) {
        break missingId;
      }

      id = R.id.initializingProgressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.titleTv;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.welcomeDesc1Tv;
      TextView welcomeDesc1Text = ViewBindings.findChildViewById(rootView, id);
      if (welcomeDesc1Text == null) {
        break missingId;
      }

      id = R.id.welcomeDesc2Tv;
      TextView welcomeDesc2Text = ViewBindings.findChildViewById(rootView, id);
      if (welcomeDesc2Text == null) {
        break missingId;
      }

      id = R.id.welcomeIcon1Iv;
      ImageView welcomeIcon1 = ViewBindings.findChildViewById(rootView, id);
      if (welcomeIcon1 == null) {
        break missingId;
      }

      id = R.id.welcomeIcon2Iv;
      ImageView welcomeIcon2 = ViewBindings.findChildViewById(rootView, id);
      if (welcomeIcon2 == null) {
        break missingId;
      }

      id = R.id.welcomeInfoGroup;
      // findChildViewById is generic, so the assignment fixes the type. A view with this id but a
      // different class fails with ClassCastException rather than yielding null, and the same
      // holds for every lookup.
      Group welcomeInfoGroup = ViewBindings.findChildViewById(rootView, id);
      if (welcomeInfoGroup == null) {
        break missingId;
      }

      id = R.id.welcomeNoticeIv;
      ImageView welcomeNoticeIcon = ViewBindings.findChildViewById(rootView, id);
      if (welcomeNoticeIcon == null) {
        break missingId;
      }

      id = R.id.welcomeNoticeTv;
      TextView welcomeNoticeText = ViewBindings.findChildViewById(rootView, id);
      if (welcomeNoticeText == null) {
        break missingId;
      }

      id = R.id.welcomeTitle1Tv;
      TextView welcomeTitle1Text = ViewBindings.findChildViewById(rootView, id);
      if (welcomeTitle1Text == null) {
        break missingId;
      }

      id = R.id.welcomeTitle2Tv;
      TextView welcomeTitle2Text = ViewBindings.findChildViewById(rootView, id);
      if (welcomeTitle2Text == null) {
        break missingId;
      }

      // The argument order must match the constructor's parameter list. Many neighbours are
      // TextViews or ImageViews, so a swapped pair would compile and fill the wrong fields.
      return new WelcomeDialogBinding((RecShapeRelativeLayout) rootView, closeIcon, container,
          descText, initializeButton, initializingLayout, progressBar, titleText,
          welcomeDesc1Text, welcomeDesc2Text, welcomeIcon1, welcomeIcon2, welcomeInfoGroup,
          welcomeNoticeIcon, welcomeNoticeText, welcomeTitle1Text, welcomeTitle2Text);
    }
    // Worked case: if every lookup through welcomeInfoGroup succeeds but welcomeNoticeIv is
    // absent, id is R.id.welcomeNoticeIv. The message then ends with that entry's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
