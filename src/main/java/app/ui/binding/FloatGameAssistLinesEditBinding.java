/*
 * Gives typed access to the views of the float_game_assist_lines_edit layout, a LinearLayout root
 * with thirty-nine named children. inflate loads the layout and passes its root to bind. bind
 * looks up each child by ID in a fixed order, and only when all thirty-nine are found does it call
 * the private constructor, which stores them in final public fields. The class wires no listeners
 * and sets no values, so callers read the fields after bind returns and attach all behaviour
 * themselves. A missing ID makes bind throw an exception that names that ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cy.necessaryview.shapeview.RecShapeLinearLayout;
import com.cy.necessaryview.shapeview.RecShapeTextView;
import com.melbezo.mobile.acclerater.R;
import com.qy.target.view.RollTextView;

public final class FloatGameAssistLinesEditBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; typed as LinearLayout because bind casts the
   * root it is given to that type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bottomBtnLayout;

  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final TextView colorText;

  /**
   * Typed as RecShapeLinearLayout from the com.cy.necessaryview library, so the view with ID
   * contentLyt must be of that class in the layout, or the typed assignment in bind fails with a
   * ClassCastException.
   */
  @NonNull
  public final RecShapeLinearLayout contentLayout;

  /**
   * deleteButton, resetButton and titleText are RollTextView instances from com.qy.target.view
   * rather than plain TextView, so the same class rule applies to their IDs.
   */
  @NonNull
  public final RollTextView deleteButton;

  @NonNull
  public final LinearLayout editColorLayout;

  /**
   * editHeightLayout, editWidthLayout, editOffsetXLayout and editOffsetYLayout, together with
   * editColorLayout, are separate fields with no grouping in this class, so a caller that shows or
   * hides them together has to handle each one.
   */
  @NonNull
  public final LinearLayout editHeightLayout;

  @NonNull
  public final LinearLayout editOffsetXLayout;

  @NonNull
  public final LinearLayout editOffsetYLayout;

  @NonNull
  public final LinearLayout editWidthLayout;

  @NonNull
  public final LinearLayout emptyLayout;

  /**
   * heightDecreaseIcon, heightIncreaseIcon, heightSeekBar and heightText form a group of four; the
   * width, offsetX and offsetY fields repeat the same pattern. This class does not link the icons,
   * seek bar and text of a group, so any step size, range or syncing between them happens in the
   * caller.
   */
  @NonNull
  public final ImageView heightDecreaseIcon;

  @NonNull
  public final ImageView heightIncreaseIcon;

  @NonNull
  public final SeekBar heightSeekBar;

  @NonNull
  public final TextView heightText;

  /**
   * Five line text views, one field per ID from line1Tv to line5Tv rather than an array, so a
   * caller that treats them as a set must collect them itself.
   */
  @NonNull
  public final RecShapeTextView line1Text;

  @NonNull
  public final RecShapeTextView line2Text;

  @NonNull
  public final RecShapeTextView line3Text;

  @NonNull
  public final RecShapeTextView line4Text;

  @NonNull
  public final RecShapeTextView line5Text;

  @NonNull
  public final LinearLayout lineColorLayout;

  @NonNull
  public final LinearLayout lineEditLayout;

  @NonNull
  public final ImageView offsetXDecreaseIcon;

  @NonNull
  public final ImageView offsetXIncreaseIcon;

  @NonNull
  public final SeekBar offsetXSeekBar;

  @NonNull
  public final TextView offsetXText;

  @NonNull
  public final ImageView offsetYDecreaseIcon;

  @NonNull
  public final ImageView offsetYIncreaseIcon;

  @NonNull
  public final SeekBar offsetYSeekBar;

  @NonNull
  public final TextView offsetYText;

  @NonNull
  public final RollTextView resetButton;

  /**
   * startSetButton is a RecShapeTextView from the same library as contentLayout and tabLayout.
   */
  @NonNull
  public final RecShapeTextView startSetButton;

  @NonNull
  public final RecShapeLinearLayout tabLayout;

  @NonNull
  public final LinearLayout titleLayout;

  @NonNull
  public final RollTextView titleText;

  @NonNull
  public final ImageView widthDecreaseIcon;

  @NonNull
  public final ImageView widthIncreaseIcon;

  @NonNull
  public final SeekBar widthSeekBar;

  @NonNull
  public final TextView widthText;

  /**
   * Argument order matches the field order. With forty parameters and few distinct types, swapping
   * two of the same type would still compile and silently misassign them, so the single call in
   * bind must keep this exact order.
   */
  private FloatGameAssistLinesEditBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomBtnLayout, @NonNull ImageView closeIcon,
      @NonNull TextView colorText, @NonNull RecShapeLinearLayout contentLayout,
      @NonNull RollTextView deleteButton, @NonNull LinearLayout editColorLayout,
      @NonNull LinearLayout editHeightLayout, @NonNull LinearLayout editOffsetXLayout,
      @NonNull LinearLayout editOffsetYLayout, @NonNull LinearLayout editWidthLayout,
      @NonNull LinearLayout emptyLayout, @NonNull ImageView heightDecreaseIcon,
      @NonNull ImageView heightIncreaseIcon, @NonNull SeekBar heightSeekBar,
      @NonNull TextView heightText, @NonNull RecShapeTextView line1Text,
      @NonNull RecShapeTextView line2Text, @NonNull RecShapeTextView line3Text,
      @NonNull RecShapeTextView line4Text, @NonNull RecShapeTextView line5Text,
      @NonNull LinearLayout lineColorLayout, @NonNull LinearLayout lineEditLayout,
      @NonNull ImageView offsetXDecreaseIcon, @NonNull ImageView offsetXIncreaseIcon,
      @NonNull SeekBar offsetXSeekBar, @NonNull TextView offsetXText,
      @NonNull ImageView offsetYDecreaseIcon, @NonNull ImageView offsetYIncreaseIcon,
      @NonNull SeekBar offsetYSeekBar, @NonNull TextView offsetYText,
      @NonNull RollTextView resetButton, @NonNull RecShapeTextView startSetButton,
      @NonNull RecShapeLinearLayout tabLayout, @NonNull LinearLayout titleLayout,
      @NonNull RollTextView titleText, @NonNull ImageView widthDecreaseIcon,
      @NonNull ImageView widthIncreaseIcon, @NonNull SeekBar widthSeekBar,
      @NonNull TextView widthText) {
    this.rootView = rootView;
    this.bottomBtnLayout = bottomBtnLayout;
    this.closeIcon = closeIcon;
    this.colorText = colorText;
    this.contentLayout = contentLayout;
    this.deleteButton = deleteButton;
    this.editColorLayout = editColorLayout;
    this.editHeightLayout = editHeightLayout;
    this.editOffsetXLayout = editOffsetXLayout;
    this.editOffsetYLayout = editOffsetYLayout;
    this.editWidthLayout = editWidthLayout;
    this.emptyLayout = emptyLayout;
    this.heightDecreaseIcon = heightDecreaseIcon;
    this.heightIncreaseIcon = heightIncreaseIcon;
    this.heightSeekBar = heightSeekBar;
    this.heightText = heightText;
    this.line1Text = line1Text;
    this.line2Text = line2Text;
    this.line3Text = line3Text;
    this.line4Text = line4Text;
    this.line5Text = line5Text;
    this.lineColorLayout = lineColorLayout;
    this.lineEditLayout = lineEditLayout;
    this.offsetXDecreaseIcon = offsetXDecreaseIcon;
    this.offsetXIncreaseIcon = offsetXIncreaseIcon;
    this.offsetXSeekBar = offsetXSeekBar;
    this.offsetXText = offsetXText;
    this.offsetYDecreaseIcon = offsetYDecreaseIcon;
    this.offsetYIncreaseIcon = offsetYIncreaseIcon;
    this.offsetYSeekBar = offsetYSeekBar;
    this.offsetYText = offsetYText;
    this.resetButton = resetButton;
    this.startSetButton = startSetButton;
    this.tabLayout = tabLayout;
    this.titleLayout = titleLayout;
    this.titleText = titleText;
    this.widthDecreaseIcon = widthDecreaseIcon;
    this.widthIncreaseIcon = widthIncreaseIcon;
    this.widthSeekBar = widthSeekBar;
    this.widthText = widthText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout that bind received; adding it to a window or container is left to
    // the caller.
    return rootView;
  }

  @NonNull
  public static FloatGameAssistLinesEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent, so the root gets no layout params from a
    // parent and is attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FloatGameAssistLinesEditBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout root instead of the parent; a given
    // parent only supplies layout params. Attaching is done by hand below, and parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.float_game_assist_lines_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FloatGameAssistLinesEditBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so after an early break it names the view that was
    // not found.
    int id;
    // Each failed lookup breaks out of this labeled block to the throw after it; falling through
    // to the return means all thirty-nine views were found.
    missingId: {
      id = R.id.bottomBtnLyt;
      // findChildViewById returns a generic type, so each typed assignment like this one fails
      // with a ClassCastException if the layout holds a different view class under that ID.
      LinearLayout bottomBtnLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomBtnLayout == null) {
        break missingId;
      }

      id = R.id.closeIv;
      ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = R.id.colorTv;
      TextView colorText = ViewBindings.findChildViewById(rootView, id);
      if (colorText == null) {
        break missingId;
      }

      id = R.id.contentLyt;
      RecShapeLinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.deleteBtn;
      RollTextView deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.editColorLyt;
      LinearLayout editColorLayout = ViewBindings.findChildViewById(rootView, id);
      if (editColorLayout == null) {
        break missingId;
      }

      id = R.id.editHeightLyt;
      LinearLayout editHeightLayout = ViewBindings.findChildViewById(rootView, id);
      if (editHeightLayout == null) {
        break missingId;
      }

      id = R.id.editOffsetXLyt;
      LinearLayout editOffsetXLayout = ViewBindings.findChildViewById(rootView, id);
      if (editOffsetXLayout == null) {
        break missingId;
      }

      id = R.id.editOffsetYLyt;
      LinearLayout editOffsetYLayout = ViewBindings.findChildViewById(rootView, id);
      if (editOffsetYLayout == null) {
        break missingId;
      }

      id = R.id.editWidthLyt;
      LinearLayout editWidthLayout = ViewBindings.findChildViewById(rootView, id);
      if (editWidthLayout == null) {
        break missingId;
      }

      id = R.id.emptyLyt;
      LinearLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

      id = R.id.heightDecreaseIv;
      ImageView heightDecreaseIcon = ViewBindings.findChildViewById(rootView, id);
      if (heightDecreaseIcon == null) {
        break missingId;
      }

      id = R.id.heightIncreaseIv;
      ImageView heightIncreaseIcon = ViewBindings.findChildViewById(rootView, id);
      if (heightIncreaseIcon == null) {
        break missingId;
      }

      id = R.id.heightSeekBar;
      SeekBar heightSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (heightSeekBar == null) {
        break missingId;
      }

      id = R.id.heightTv;
      TextView heightText = ViewBindings.findChildViewById(rootView, id);
      if (heightText == null) {
        break missingId;
      }

      id = R.id.line1Tv;
      RecShapeTextView line1Text = ViewBindings.findChildViewById(rootView, id);
      if (line1Text == null) {
        break missingId;
      }

      id = R.id.line2Tv;
      RecShapeTextView line2Text = ViewBindings.findChildViewById(rootView, id);
      if (line2Text == null) {
        break missingId;
      }

      id = R.id.line3Tv;
      RecShapeTextView line3Text = ViewBindings.findChildViewById(rootView, id);
      if (line3Text == null) {
        break missingId;
      }

      id = R.id.line4Tv;
      RecShapeTextView line4Text = ViewBindings.findChildViewById(rootView, id);
      if (line4Text == null) {
        break missingId;
      }

      id = R.id.line5Tv;
      RecShapeTextView line5Text = ViewBindings.findChildViewById(rootView, id);
      if (line5Text == null) {
        break missingId;
      }

      id = R.id.lineColorLyt;
      LinearLayout lineColorLayout = ViewBindings.findChildViewById(rootView, id);
      if (lineColorLayout == null) {
        break missingId;
      }

      id = R.id.lineEditLyt;
      LinearLayout lineEditLayout = ViewBindings.findChildViewById(rootView, id);
      if (lineEditLayout == null) {
        break missingId;
      }

      id = R.id.offsetXDecreaseIv;
      ImageView offsetXDecreaseIcon = ViewBindings.findChildViewById(rootView, id);
      if (offsetXDecreaseIcon == null) {
        break missingId;
      }

      id = R.id.offsetXIncreaseIv;
      ImageView offsetXIncreaseIcon = ViewBindings.findChildViewById(rootView, id);
      if (offsetXIncreaseIcon == null) {
        break missingId;
      }

      id = R.id.offsetXSeekBar;
      SeekBar offsetXSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (offsetXSeekBar == null) {
        break missingId;
      }

      id = R.id.offsetXTv;
      TextView offsetXText = ViewBindings.findChildViewById(rootView, id);
      if (offsetXText == null) {
        break missingId;
      }

      id = R.id.offsetYDecreaseIv;
      ImageView offsetYDecreaseIcon = ViewBindings.findChildViewById(rootView, id);
      if (offsetYDecreaseIcon == null) {
        break missingId;
      }

      id = R.id.offsetYIncreaseIv;
      ImageView offsetYIncreaseIcon = ViewBindings.findChildViewById(rootView, id);
      if (offsetYIncreaseIcon == null) {
        break missingId;
      }

      id = R.id.offsetYSeekBar;
      SeekBar offsetYSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (offsetYSeekBar == null) {
        break missingId;
      }

      id = R.id.offsetYTv;
      TextView offsetYText = ViewBindings.findChildViewById(rootView, id);
      if (offsetYText == null) {
        break missingId;
      }

      id = R.id.resetBtn;
      RollTextView resetButton = ViewBindings.findChildViewById(rootView, id);
      if (resetButton == null) {
        break missingId;
      }

      id = R.id.startSetBtn;
      RecShapeTextView startSetButton = ViewBindings.findChildViewById(rootView, id);
      if (startSetButton == null) {
        break missingId;
      }

      id = R.id.tabLyt;
      RecShapeLinearLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.titleLyt;
      LinearLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      id = R.id.titleTv;
      RollTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.widthDecreaseIv;
      ImageView widthDecreaseIcon = ViewBindings.findChildViewById(rootView, id);
      if (widthDecreaseIcon == null) {
        break missingId;
      }

      id = R.id.widthIncreaseIv;
      ImageView widthIncreaseIcon = ViewBindings.findChildViewById(rootView, id);
      if (widthIncreaseIcon == null) {
        break missingId;
      }

      id = R.id.widthSeekBar;
      SeekBar widthSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (widthSeekBar == null) {
        break missingId;
      }

      id = R.id.widthTv;
      TextView widthText = ViewBindings.findChildViewById(rootView, id);
      if (widthText == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; the arguments follow the
      // constructor's parameter order one for one.
      return new FloatGameAssistLinesEditBinding((LinearLayout) rootView, bottomBtnLayout,
          closeIcon, colorText, contentLayout, deleteButton, editColorLayout, editHeightLayout,
          editOffsetXLayout, editOffsetYLayout, editWidthLayout, emptyLayout, heightDecreaseIcon,
          heightIncreaseIcon, heightSeekBar, heightText, line1Text, line2Text, line3Text, line4Text,
          line5Text, lineColorLayout, lineEditLayout, offsetXDecreaseIcon, offsetXIncreaseIcon,
          offsetXSeekBar, offsetXText, offsetYDecreaseIcon, offsetYIncreaseIcon, offsetYSeekBar,
          offsetYText, resetButton, startSetButton, tabLayout, titleLayout, titleText,
          widthDecreaseIcon, widthIncreaseIcon, widthSeekBar, widthText);
    }
    // getResourceName turns the numeric ID into its full resource name, so the message reads as an
    // ID such as id/heightSeekBar rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
