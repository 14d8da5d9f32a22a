/*
 * Gives typed access to the view_dialog_language layout. That layout holds four option rows, each
 * a LinearLayout followed by an ImageView, plus an apply control. inflate builds the tree and
 * passes it to bind. bind verifies all nine children before the private constructor stores them.
 * Callers use getRoot for the dialog's content view and the public fields to wire clicks and
 * toggle icons. A layout that lacks any of these ids cannot produce a binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.cy.necessaryview.shapeview.RecShapeLinearLayout;
import com.cy.necessaryview.shapeview.RecShapeTextView;
import com.melbezo.mobile.acclerater.R;

/**
 * Binds view_dialog_language.
 */
public final class LanguageBinding implements ViewBinding {
  @NonNull
  private final RecShapeLinearLayout rootView;

  @NonNull
  public final LinearLayout systemLanguageButton;

  @NonNull
  public final ImageView systemIcon;

  @NonNull
  public final LinearLayout englishButton;

  @NonNull
  public final ImageView enIcon;

  @NonNull
  public final LinearLayout russianButton;

  @NonNull
  public final ImageView ruIcon;

  @NonNull
  public final LinearLayout arabicButton;

  @NonNull
  public final ImageView arIcon;

  @NonNull
  public final RecShapeTextView applyButton;

  /**
   * Called only from bind with already-checked views. Parameters alternate between a LinearLayout
   * and an ImageView, so keeping pairs in step with bind's call matters when adding an option.
   */
  private LanguageBinding(@NonNull RecShapeLinearLayout rootView, @NonNull LinearLayout systemLanguageButton, @NonNull ImageView systemIcon, @NonNull LinearLayout englishButton, @NonNull ImageView enIcon, @NonNull LinearLayout russianButton, @NonNull ImageView ruIcon, @NonNull LinearLayout arabicButton, @NonNull ImageView arIcon, @NonNull RecShapeTextView applyButton) {
    this.rootView = rootView;
    this.systemLanguageButton = systemLanguageButton;
    this.systemIcon = systemIcon;
    this.englishButton = englishButton;
    this.enIcon = enIcon;
    this.russianButton = russianButton;
    this.ruIcon = ruIcon;
    this.arabicButton = arabicButton;
    this.arIcon = arIcon;
    this.applyButton = applyButton;
  }

  @Override
  @NonNull
  public RecShapeLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LanguageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is inflated unattached in every case and added to parent only when attachToParent is
   * true. A null parent is allowed only when attachToParent is false.
   */
  @NonNull
  public static LanguageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_dialog_language, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LanguageBinding bind(@NonNull View rootView) {
    int id;
    // Lookups follow the option order: system, English, Russian, Arabic, then apply. For example,
    // if ruIcon is absent, the system and English views and russianButton are found, id holds
    // R.id.ruIcon, and arabicButton, arIcon and applyButton are never looked up.
    missingId: {
      id = R.id.systemLanguageButton;
      LinearLayout systemLanguageButton = ViewBindings.findChildViewById(rootView, id);
      if (systemLanguageButton == null) {
        break missingId;
      }

      id = R.id.systemIcon;
      ImageView systemIcon = ViewBindings.findChildViewById(rootView, id);
      if (systemIcon == null) {
        break missingId;
      }

      id = R.id.englishButton;
      LinearLayout englishButton = ViewBindings.findChildViewById(rootView, id);
      if (englishButton == null) {
        break missingId;
      }

      id = R.id.enIcon;
      ImageView enIcon = ViewBindings.findChildViewById(rootView, id);
      if (enIcon == null) {
        break missingId;
      }

      id = R.id.russianButton;
      LinearLayout russianButton = ViewBindings.findChildViewById(rootView, id);
      if (russianButton == null) {
        break missingId;
      }

      id = R.id.ruIcon;
      ImageView ruIcon = ViewBindings.findChildViewById(rootView, id);
      if (ruIcon == null) {
        break missingId;
      }

      id = R.id.arabicButton;
      LinearLayout arabicButton = ViewBindings.findChildViewById(rootView, id);
      if (arabicButton == null) {
        break missingId;
      }

      id = R.id.arIcon;
      ImageView arIcon = ViewBindings.findChildViewById(rootView, id);
      if (arIcon == null) {
        break missingId;
      }

      id = R.id.applyButton;
      RecShapeTextView applyButton = ViewBindings.findChildViewById(rootView, id);
      if (applyButton == null) {
        break missingId;
      }

      // The cast requires the dialog's root element to be a RecShapeLinearLayout. A different root
      // type throws ClassCastException here.
      return new LanguageBinding((RecShapeLinearLayout) rootView, systemLanguageButton, systemIcon, englishButton, enIcon, russianButton, ruIcon, arabicButton, arIcon, applyButton);
    }
    // Resolves the stored id to its resource name so the exception identifies the first missing
    // child in the order above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
