/*
 * Gives typed access to the views of one list-item layout: a dot label, an image, a message text
 * and a name text, with the root exposed both through getRoot and as itemContainer. inflate and
 * inflateAttach inflate the layout and hand its root to bind. bind finds each child by id in a
 * fixed order and throws a NullPointerException naming the first id that is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cy.necessaryview.shapeview.RecShapeLinearLayout;
import com.cy.necessaryview.shapeview.RecShapeTextView;
import com.melbezo.mobile.acclerater.R;

public final class ItemMineFuncBinding implements ViewBinding {
  @NonNull
  private final RecShapeLinearLayout rootLayout;

  @NonNull
  public final RecShapeTextView itemDotT;

  @NonNull
  public final ImageView itemImage;

  /**
   * This is the same object as the root, because bind casts the root rather than looking up a
   * child.
   */
  @NonNull
  public final RecShapeLinearLayout itemContainer;

  @NonNull
  public final TextView itemMessage;

  @NonNull
  public final TextView itemName;

  private ItemMineFuncBinding(@NonNull RecShapeLinearLayout rootLayout,
      @NonNull RecShapeTextView itemDot, @NonNull ImageView itemImage,
      @NonNull RecShapeLinearLayout itemContainer, @NonNull TextView itemMessage,
      @NonNull TextView itemName) {
    this.rootLayout = rootLayout;
    this.itemDotT = itemDot;
    this.itemImage = itemImage;
    this.itemContainer = itemContainer;
    this.itemMessage = itemMessage;
    this.itemName = itemName;
  }

  @Override
  @NonNull
  public RecShapeLinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static ItemMineFuncBinding inflate(@NonNull LayoutInflater inflater) {
    return inflateAttach(inflater, null, false);
  }

  @NonNull
  public static ItemMineFuncBinding inflateAttach(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, and any attaching is done by addView below. That call needs a
    // non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_mine_func, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMineFuncBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order dot, image, message, name. A break leaves id at the lookup that
    // failed, so the exception names only the first missing view even when later ones are also
    // absent.
    missingId: {
      id = R.id.itemDotT;
      RecShapeTextView itemDot = ViewBindings.findChildViewById(rootView, id);
      if (itemDot == null) {
        break missingId;
      }

      id = R.id.itemImgV;
      ImageView itemImage = ViewBindings.findChildViewById(rootView, id);
      if (itemImage == null) {
        break missingId;
      }

      // If the root is not a RecShapeLinearLayout, this fails with ClassCastException rather than
      // the missing-id error, once the dot and image lookups have passed.
      RecShapeLinearLayout itemContainer = (RecShapeLinearLayout) rootView;

      id = R.id.itemMsgT;
      TextView itemMessage = ViewBindings.findChildViewById(rootView, id);
      if (itemMessage == null) {
        break missingId;
      }

      id = R.id.itemNameT;
      TextView itemName = ViewBindings.findChildViewById(rootView, id);
      if (itemName == null) {
        break missingId;
      }

      return new ItemMineFuncBinding((RecShapeLinearLayout) rootView, itemDot, itemImage,
          itemContainer, itemMessage, itemName);
    }
    // Only a break reaches this line. id then holds the id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
