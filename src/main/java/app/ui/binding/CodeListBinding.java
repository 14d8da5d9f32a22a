/*
 * Holds typed references to the list, search field and title bar of the activity_code_test layout.
 * inflate builds the view tree and always ends in bind. bind can also be called with a root that
 * is already inflated. It resolves each child by id, wraps the title bar in its own
 * SearchTitleBarBinding, and throws a NullPointerException naming the first id it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.melbezo.mobile.acclerater.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binding for {@link R.layout#activity_code_test}.
 */
public final class CodeListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootLayout;

  @NonNull
  public final RecyclerView listView;

  @NonNull
  public final EditText searchFuncEt;

  /**
   * A nested binding that SearchTitleBarBinding.bind builds over the titleBarV child, rather than
   * the raw view.
   */
  @NonNull
  public final SearchTitleBarBinding titleBar;

  private CodeListBinding(@NonNull LinearLayout rootLayout, @NonNull RecyclerView listView,
      @NonNull EditText searchInput, @NonNull SearchTitleBarBinding titleBar) {
    this.rootLayout = rootLayout;
    this.listView = listView;
    this.searchFuncEt = searchInput;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static CodeListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CodeListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets parent supply only the layout params. Attaching is
    // done below, so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_code_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CodeListBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    missingId: {
      id = R.id.listV;
      RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.searchFuncEt;
      EditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.titleBarV;
      View titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }
      SearchTitleBarBinding binding_titleBar = SearchTitleBarBinding.bind(titleBar);

      // The cast requires the layout's top view to be a LinearLayout. Any other type throws
      // ClassCastException here, even after every child was found.
      return new CodeListBinding((LinearLayout) rootView, listView, searchInput, binding_titleBar);
    }
    // Reached only through a break, so id holds the last id tried. If listV and searchFuncEt
    // resolve but titleBarV does not, the message names titleBarV.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
