/*
 * Binds the activity_speed_test layout. inflate creates the view tree and bind walks it, finding
 * each required child by id in a fixed order and gathering them into one binding whose root is a
 * LinearLayout. Most fields are plain views. titleBarV instead holds a nested
 * SearchTitleBarBinding built from the view found under R.id.titleBarV, so the title bar's
 * children are reached through that binding. Lookups stop at the first missing view and end in an
 * exception, so a returned binding has every field set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cy.necessaryview.shapeview.RecShapeLinearLayout;
import com.cy.necessaryview.shapeview.RecShapeTextView;
import com.kennyc.view.MultiStateView;
import com.melbezo.mobile.acclerater.R;
import com.melbezo.mobile.acclerater.widget.SpeedTestLineView;
import com.makeramen.roundedimageview.RoundedImageView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SpeedTestBinding implements ViewBinding {
  /**
   * The view handed to bind, cast to LinearLayout; getRoot returns it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecShapeLinearLayout bottomBtnLy;

  @NonNull
  public final RelativeLayout content;

  @NonNull
  public final RecShapeTextView errMsgHintT;

  @NonNull
  public final LinearLayout gameIconLy;

  @NonNull
  public final TextView gameNameT;

  @NonNull
  public final TextView gameZoneT;

  @NonNull
  public final ImageView imageCenterStatus;

  @NonNull
  public final RoundedImageView logoImgV;

  /**
   * Found under this layout's own R.id.multiStateView. LibraryItemBinding uses the same id name,
   * but each bind searches only the root it is given, so the two never mix.
   */
  @NonNull
  public final MultiStateView multiStateView;

  @NonNull
  public final RecShapeTextView reTestBtn;

  @NonNull
  public final LinearLayout resInfoLy;

  /**
   * speedTestLineViewOne and speedTestLineViewTwo have the same type but come from different ids.
   */
  @NonNull
  public final SpeedTestLineView speedTestLineViewOne;

  @NonNull
  public final SpeedTestLineView speedTestLineViewTwo;

  @NonNull
  public final TextView textDelayMaxDelay;

  @NonNull
  public final TextView textDelayMinDelay;

  @NonNull
  public final TextView textDelayNode;

  /**
   * textDelayOne and textDelayOneLy are found independently under separate ids. This class does
   * not record whether the TextView sits inside the LinearLayout.
   */
  @NonNull
  public final TextView textDelayOne;

  @NonNull
  public final LinearLayout textDelayOneLy;

  @NonNull
  public final TextView textDelayTwo;

  @NonNull
  public final TextView textFluctuationNode;

  @NonNull
  public final TextView textFluctuationOne;

  @NonNull
  public final LinearLayout textFluctuationOneLy;

  @NonNull
  public final TextView textFluctuationTwo;

  /**
   * Unlike its text_ neighbours, this field's layout id is already camel case
   * (R.id.textGatewayName).
   */
  @NonNull
  public final TextView textGatewayName;

  @NonNull
  public final TextView textLostNode;

  @NonNull
  public final TextView textLostOne;

  @NonNull
  public final TextView textLostTwo;

  @NonNull
  public final TextView textNodeName;

  /**
   * The One/Two min and max delay fields match the One/Two line views by name only; nothing in
   * this class links them.
   */
  @NonNull
  public final TextView textOneMaxDelay;

  @NonNull
  public final TextView textOneMinDelay;

  @NonNull
  public final TextView textStatus;

  @NonNull
  public final TextView textTwoMaxDelay;

  @NonNull
  public final TextView textTwoMinDelay;

  /**
   * Holds a nested binding rather than the View found under R.id.titleBarV.
   */
  @NonNull
  public final SearchTitleBarBinding titleBarV;

  /**
   * Only bind calls this constructor. Many parameters share the TextView type, so swapping two
   * arguments would still compile but would wire the wrong view to a field.
   */
  private SpeedTestBinding(@NonNull LinearLayout rootView,
      @NonNull RecShapeLinearLayout bottomBtnLy, @NonNull RelativeLayout content,
      @NonNull RecShapeTextView errMsgHintT, @NonNull LinearLayout gameIconLy,
      @NonNull TextView gameNameT, @NonNull TextView gameZoneT,
      @NonNull ImageView imageCenterStatus, @NonNull RoundedImageView logoImgV,
      @NonNull MultiStateView multiStateView, @NonNull RecShapeTextView reTestBtn,
      @NonNull LinearLayout resInfoLy, @NonNull SpeedTestLineView speedTestLineViewOne,
      @NonNull SpeedTestLineView speedTestLineViewTwo, @NonNull TextView textDelayMaxDelay,
      @NonNull TextView textDelayMinDelay, @NonNull TextView textDelayNode,
      @NonNull TextView textDelayOne, @NonNull LinearLayout textDelayOneLy,
      @NonNull TextView textDelayTwo, @NonNull TextView textFluctuationNode,
      @NonNull TextView textFluctuationOne, @NonNull LinearLayout textFluctuationOneLy,
      @NonNull TextView textFluctuationTwo, @NonNull TextView textGatewayName,
      @NonNull TextView textLostNode, @NonNull TextView textLostOne, @NonNull TextView textLostTwo,
      @NonNull TextView textNodeName, @NonNull TextView textOneMaxDelay,
      @NonNull TextView textOneMinDelay, @NonNull TextView textStatus,
      @NonNull TextView textTwoMaxDelay, @NonNull TextView textTwoMinDelay,
      @NonNull SearchTitleBarBinding titleBarV) {
    this.rootView = rootView;
    this.bottomBtnLy = bottomBtnLy;
    this.content = content;
    this.errMsgHintT = errMsgHintT;
    this.gameIconLy = gameIconLy;
    this.gameNameT = gameNameT;
    this.gameZoneT = gameZoneT;
    this.imageCenterStatus = imageCenterStatus;
    this.logoImgV = logoImgV;
    this.multiStateView = multiStateView;
    this.reTestBtn = reTestBtn;
    this.resInfoLy = resInfoLy;
    this.speedTestLineViewOne = speedTestLineViewOne;
    this.speedTestLineViewTwo = speedTestLineViewTwo;
    this.textDelayMaxDelay = textDelayMaxDelay;
    this.textDelayMinDelay = textDelayMinDelay;
    this.textDelayNode = textDelayNode;
    this.textDelayOne = textDelayOne;
    this.textDelayOneLy = textDelayOneLy;
    this.textDelayTwo = textDelayTwo;
    this.textFluctuationNode = textFluctuationNode;
    this.textFluctuationOne = textFluctuationOne;
    this.textFluctuationOneLy = textFluctuationOneLy;
    this.textFluctuationTwo = textFluctuationTwo;
    this.textGatewayName = textGatewayName;
    this.textLostNode = textLostNode;
    this.textLostOne = textLostOne;
    this.textLostTwo = textLostTwo;
    this.textNodeName = textNodeName;
    this.textOneMaxDelay = textOneMaxDelay;
    this.textOneMinDelay = textOneMinDelay;
    this.textStatus = textStatus;
    this.textTwoMaxDelay = textTwoMaxDelay;
    this.textTwoMinDelay = textTwoMinDelay;
    this.titleBarV = titleBarV;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // The same object that bind received, not a copy.
    return rootView;
  }

  @NonNull
  public static SpeedTestBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root gets no layout params from one and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpeedTestBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false and the view is added by hand afterwards, so a true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_speed_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpeedTestBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a failed lookup can be reported by name.
    int id;
    missingId: {
      // Lookups stop at the first null. For example, if every view up to text_status is present
      // but text_two_max_delay is absent, id is left at R.id.text_two_max_delay and the exception
      // names it. text_two_min_delay and titleBarV are then never searched.
      id = R.id.bottomBtnLy;
      RecShapeLinearLayout bottomBtnLy = ViewBindings.findChildViewById(rootView, id);
      if (bottomBtnLy == null) {
        break missingId;
      }

      id = R.id.content;
      RelativeLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.errMsgHintT;
      RecShapeTextView errMsgHintT = ViewBindings.findChildViewById(rootView, id);
      if (errMsgHintT == null) {
        break missingId;
      }

      id = R.id.gameIconLy;
      LinearLayout gameIconLy = ViewBindings.findChildViewById(rootView, id);
      if (gameIconLy == null) {
        break missingId;
      }

      id = R.id.gameNameT;
      TextView gameNameT = ViewBindings.findChildViewById(rootView, id);
      if (gameNameT == null) {
        break missingId;
      }

      id = R.id.gameZoneT;
      TextView gameZoneT = ViewBindings.findChildViewById(rootView, id);
      if (gameZoneT == null) {
        break missingId;
      }

      // Layout ids written with underscores map to camel-case fields: underscores are dropped and
      // the next letter is capitalized, so image_center_status becomes imageCenterStatus.
      // Searching the layout for a field name will not find such ids.
      id = R.id.image_center_status;
      ImageView imageCenterStatus = ViewBindings.findChildViewById(rootView, id);
      if (imageCenterStatus == null) {
        break missingId;
      }

      id = R.id.logoImgV;
      RoundedImageView logoImgV = ViewBindings.findChildViewById(rootView, id);
      if (logoImgV == null) {
        break missingId;
      }

      id = R.id.multiStateView;
      MultiStateView multiStateView = ViewBindings.findChildViewById(rootView, id);
      if (multiStateView == null) {
        break missingId;
      }

      id = R.id.reTestBtn;
      RecShapeTextView reTestBtn = ViewBindings.findChildViewById(rootView, id);
      if (reTestBtn == null) {
        break missingId;
      }

      id = R.id.resInfoLy;
      LinearLayout resInfoLy = ViewBindings.findChildViewById(rootView, id);
      if (resInfoLy == null) {
        break missingId;
      }

      // Both line views are required. A layout holding only the first one fails here, with the
      // exception naming speedTestLineViewTwo.
      id = R.id.speedTestLineViewOne;
      SpeedTestLineView speedTestLineViewOne = ViewBindings.findChildViewById(rootView, id);
      if (speedTestLineViewOne == null) {
        break missingId;
      }

      id = R.id.speedTestLineViewTwo;
      SpeedTestLineView speedTestLineViewTwo = ViewBindings.findChildViewById(rootView, id);
      if (speedTestLineViewTwo == null) {
        break missingId;
      }

      // The text_ lookups below all follow the same pattern, so adding a view means adding both a
      // field and a lookup block. It also means adding a constructor argument in the matching
      // position.
      id = R.id.text_delay_max_delay;
      TextView textDelayMaxDelay = ViewBindings.findChildViewById(rootView, id);
      if (textDelayMaxDelay == null) {
        break missingId;
      }

      id = R.id.text_delay_min_delay;
      TextView textDelayMinDelay = ViewBindings.findChildViewById(rootView, id);
      if (textDelayMinDelay == null) {
        break missingId;
      }

      id = R.id.text_delay_node;
      TextView textDelayNode = ViewBindings.findChildViewById(rootView, id);
      if (textDelayNode == null) {
        break missingId;
      }

      id = R.id.text_delay_one;
      TextView textDelayOne = ViewBindings.findChildViewById(rootView, id);
      if (textDelayOne == null) {
        break missingId;
      }

      id = R.id.text_delay_one_ly;
      LinearLayout textDelayOneLy = ViewBindings.findChildViewById(rootView, id);
      if (textDelayOneLy == null) {
        break missingId;
      }

      id = R.id.text_delay_two;
      TextView textDelayTwo = ViewBindings.findChildViewById(rootView, id);
      if (textDelayTwo == null) {
        break missingId;
      }

      id = R.id.text_fluctuation_node;
      TextView textFluctuationNode = ViewBindings.findChildViewById(rootView, id);
      if (textFluctuationNode == null) {
        break missingId;
      }

      id = R.id.text_fluctuation_one;
      TextView textFluctuationOne = ViewBindings.findChildViewById(rootView, id);
      if (textFluctuationOne == null) {
        break missingId;
      }

      id = R.id.text_fluctuation_one_ly;
      LinearLayout textFluctuationOneLy = ViewBindings.findChildViewById(rootView, id);
      if (textFluctuationOneLy == null) {
        break missingId;
      }

      id = R.id.text_fluctuation_two;
      TextView textFluctuationTwo = ViewBindings.findChildViewById(rootView, id);
      if (textFluctuationTwo == null) {
        break missingId;
      }

      id = R.id.textGatewayName;
      TextView textGatewayName = ViewBindings.findChildViewById(rootView, id);
      if (textGatewayName == null) {
        break missingId;
      }

      id = R.id.text_lost_node;
      TextView textLostNode = ViewBindings.findChildViewById(rootView, id);
      if (textLostNode == null) {
        break missingId;
      }

      id = R.id.text_lost_one;
      TextView textLostOne = ViewBindings.findChildViewById(rootView, id);
      if (textLostOne == null) {
        break missingId;
      }

      id = R.id.text_lost_two;
      TextView textLostTwo = ViewBindings.findChildViewById(rootView, id);
      if (textLostTwo == null) {
        break missingId;
      }

      id = R.id.text_node_name;
      TextView textNodeName = ViewBindings.findChildViewById(rootView, id);
      if (textNodeName == null) {
        break missingId;
      }

      id = R.id.text_one_max_delay;
      TextView textOneMaxDelay = ViewBindings.findChildViewById(rootView, id);
      if (textOneMaxDelay == null) {
        break missingId;
      }

      id = R.id.text_one_min_delay;
      TextView textOneMinDelay = ViewBindings.findChildViewById(rootView, id);
      if (textOneMinDelay == null) {
        break missingId;
      }

      id = R.id.text_status;
      TextView textStatus = ViewBindings.findChildViewById(rootView, id);
      if (textStatus == null) {
        break missingId;
      }

      id = R.id.text_two_max_delay;
      TextView textTwoMaxDelay = ViewBindings.findChildViewById(rootView, id);
      if (textTwoMaxDelay == null) {
        break missingId;
      }

      id = R.id.text_two_min_delay;
      TextView textTwoMinDelay = ViewBindings.findChildViewById(rootView, id);
      if (textTwoMinDelay == null) {
        break missingId;
      }

      id = R.id.titleBarV;
      // Looked up as a plain View because it is the root of an included layout; its concrete type
      // is not checked here.
      View titleBarV = ViewBindings.findChildViewById(rootView, id);
      if (titleBarV == null) {
        break missingId;
      }
      // Runs last, after every other lookup has succeeded. Nothing here catches exceptions, so
      // anything the nested bind throws passes out of this method unchanged.
      SearchTitleBarBinding binding_titleBarV = SearchTitleBarBinding.bind(titleBarV);

      // Every lookup and the nested binding have passed. The root cast still throws
      // ClassCastException if the view given to bind is not a LinearLayout.
      return new SpeedTestBinding((LinearLayout) rootView, bottomBtnLy, content, errMsgHintT,
          gameIconLy, gameNameT, gameZoneT, imageCenterStatus, logoImgV, multiStateView, reTestBtn,
          resInfoLy, speedTestLineViewOne, speedTestLineViewTwo, textDelayMaxDelay, textDelayMinDelay,
          textDelayNode, textDelayOne, textDelayOneLy, textDelayTwo, textFluctuationNode,
          textFluctuationOne, textFluctuationOneLy, textFluctuationTwo, textGatewayName,
          textLostNode, textLostOne, textLostTwo, textNodeName, textOneMaxDelay, textOneMinDelay,
          textStatus, textTwoMaxDelay, textTwoMinDelay, binding_titleBarV);
    }
    // Reached only through a break, so id holds the first missing view's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
