/*
 * Inflates or wraps the fragment_main_space layout and exposes thirteen of its views as typed
 * fields for the screen's code. inflate builds the tree from the layout resource, optionally adds
 * it to a parent, and passes it to bind. bind checks each id in a fixed order and throws a
 * NullPointerException naming the first one missing. Only after every lookup succeeds does the
 * private constructor store the views alongside the root, cast to ConstraintLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cy.necessaryview.shapeview.RecShapeLinearLayout;
import com.kennyc.view.MultiStateView;
import com.melbezo.mobile.acclerater.R;
import com.melbezo.mobile.acclerater.widget.AutoRotationImageView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * A view binding class containing references to all views in the layout file named
 * R.layout.fragment_main_space.
 */
public final class MainSpaceBinding implements ViewBinding {
  /**
   * Top view of the layout, returned by getRoot; it is set from the same object passed to bind.
   */
  @NonNull
  private final ConstraintLayout root;

  /**
   * Represents the view R.id.addGamesBgIv in the layout file.
   */
  @NonNull
  public final ImageView addGamesBg;

  /**
   * Represents the view R.id.addGamesBtnV in the layout file.
   */
  @NonNull
  public final View addGamesButton;

  /**
   * Represents the view R.id.addGamesTv in the layout file.
   */
  @NonNull
  public final TextView addGamesTv;

  /**
   * Represents the view R.id.enablerBgIv in the layout file.
   */
  @NonNull
  public final ImageView enablerBg;

  /**
   * Represents the view R.id.enablerBtnV in the layout file.
   */
  @NonNull
  public final View enablerButton;

  /**
   * Represents the view R.id.enablerIconIv in the layout file.
   */
  @NonNull
  public final ImageView enablerIcon;

  /**
   * Represents the view R.id.enablerLoadingIv in the layout file.
   */
  @NonNull
  public final AutoRotationImageView enablerLoadingIv;

  /**
   * Represents the view R.id.enablerTv in the layout file.
   */
  @NonNull
  public final TextView enablerText;

  /**
   * Represents the view R.id.gameListRv in the layout file.
   */
  @NonNull
  public final RecyclerView gameList;

  /**
   * Represents the view R.id.multiStateView in the layout file.
   */
  @NonNull
  public final MultiStateView multiStateView;

  /**
   * Represents the view R.id.noticeLyt in the layout file.
   */
  @NonNull
  public final RecShapeLinearLayout noticeLyt;

  /**
   * Represents the view R.id.noticeMsgTv in the layout file.
   */
  @NonNull
  public final TextView noticeMessage;

  /**
   * Represents the view R.id.refreshLyt in the layout file.
   */
  @NonNull
  public final SmartRefreshLayout refreshLayout;

  /**
   * Several parameters are renamed on the way in: addGamesText fills addGamesTv, enablerLoading
   * fills enablerLoadingIv and noticeLayout fills noticeLyt.
   */
  private MainSpaceBinding(
      @NonNull ConstraintLayout root,
      @NonNull ImageView addGamesBg,
      @NonNull View addGamesButton,
      @NonNull TextView addGamesText,
      @NonNull ImageView enablerBg,
      @NonNull View enablerButton,
      @NonNull ImageView enablerIcon,
      @NonNull AutoRotationImageView enablerLoading,
      @NonNull TextView enablerText,
      @NonNull RecyclerView gameList,
      @NonNull MultiStateView multiStateView,
      @NonNull RecShapeLinearLayout noticeLayout,
      @NonNull TextView noticeMessage,
      @NonNull SmartRefreshLayout refreshLayout
  ) {
    this.root = root;
    this.addGamesBg = addGamesBg;
    this.addGamesButton = addGamesButton;
    this.addGamesTv = addGamesText;
    this.enablerBg = enablerBg;
    this.enablerButton = enablerButton;
    this.enablerIcon = enablerIcon;
    this.enablerLoadingIv = enablerLoading;
    this.enablerText = enablerText;
    this.gameList = gameList;
    this.multiStateView = multiStateView;
    this.noticeLyt = noticeLayout;
    this.noticeMessage = noticeMessage;
    this.refreshLayout = refreshLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static MainSpaceBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no container layout params and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainSpaceBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater derive layout params from parent,
    // while the add below stays under the caller's control.
    View root = inflater.inflate(R.layout.fragment_main_space, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Expects rootView to be a ConstraintLayout whose subtree holds all thirteen ids with the
   * declared classes. The first miss ends the walk and throws, so at most one missing id is
   * reported per call.
   */
  @NonNull
  public static MainSpaceBinding bind(@NonNull View rootView) {
    // Assigned before each lookup so that, after a break, it identifies the view that was not
    // found.
    int id;
    // Every break skips the return and falls through to the throw below this block.
    missingId: {
      id = R.id.addGamesBgIv;
      ImageView addGamesBg = ViewBindings.findChildViewById(rootView, id);
      if (addGamesBg == null) {
        break missingId;
      }

      id = R.id.addGamesBtnV;
      // addGamesBtnV, and enablerBtnV below, are bound as plain View, so any view class satisfies
      // these lookups and only their presence is checked.
      View addGamesButton = ViewBindings.findChildViewById(rootView, id);
      if (addGamesButton == null) {
        break missingId;
      }

      id = R.id.addGamesTv;
      TextView addGamesText = ViewBindings.findChildViewById(rootView, id);
      if (addGamesText == null) {
        break missingId;
      }

      id = R.id.enablerBgIv;
      ImageView enablerBg = ViewBindings.findChildViewById(rootView, id);
      if (enablerBg == null) {
        break missingId;
      }

      id = R.id.enablerBtnV;
      View enablerButton = ViewBindings.findChildViewById(rootView, id);
      if (enablerButton == null) {
        break missingId;
      }

      id = R.id.enablerIconIv;
      ImageView enablerIcon = ViewBindings.findChildViewById(rootView, id);
      if (enablerIcon == null) {
        break missingId;
      }

      id = R.id.enablerLoadingIv;
      // The declared class matters here: a plain ImageView with this id would fail with
      // ClassCastException, not the missing-view message.
      AutoRotationImageView enablerLoading = ViewBindings.findChildViewById(rootView, id);
      if (enablerLoading == null) {
        break missingId;
      }

      id = R.id.enablerTv;
      TextView enablerText = ViewBindings.findChildViewById(rootView, id);
      if (enablerText == null) {
        break missingId;
      }

      id = R.id.gameListRv;
      // The search covers nested descendants, so this list can sit inside multiStateView or
      // refreshLayout and still be found from the root.
      RecyclerView gameList = ViewBindings.findChildViewById(rootView, id);
      if (gameList == null) {
        break missingId;
      }

      id = R.id.multiStateView;
      // Both this view and refreshLayout must come from their libraries' classes, since the lookup
      // result is assigned to those types.
      MultiStateView multiStateView = ViewBindings.findChildViewById(rootView, id);
      if (multiStateView == null) {
        break missingId;
      }

      id = R.id.noticeLyt;
      RecShapeLinearLayout noticeLayout = ViewBindings.findChildViewById(rootView, id);
      if (noticeLayout == null) {
        break missingId;
      }

      id = R.id.noticeMsgTv;
      TextView noticeMessage = ViewBindings.findChildViewById(rootView, id);
      if (noticeMessage == null) {
        break missingId;
      }

      id = R.id.refreshLyt;
      SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      // The root cast assumes the layout's top element is a ConstraintLayout; any other class
      // throws ClassCastException after all lookups have passed.
      return new MainSpaceBinding((ConstraintLayout) rootView, addGamesBg, addGamesButton,
          addGamesText, enablerBg, enablerButton, enablerIcon, enablerLoading, enablerText,
          gameList, multiStateView, noticeLayout, noticeMessage, refreshLayout);
    }
    // Example: if noticeMsgTv is the first missing id, id equals R.id.noticeMsgTv here and the
    // message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
