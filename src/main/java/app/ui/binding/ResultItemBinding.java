/*
 * Binds an existing result row to four typed fields. With no inflate method, the row's root must
 * already exist, and bind checks it for every child before the holder is built.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbezo.mobile.acclerater.R;
import com.melbezo.mobile.acclerater.widget.AutoRotationImageView;
import com.robinhood.ticker.TickerView;

/**
 * Binds one boost result (ping or packet loss) included in activity_accelerate: icon, label,
 * rolling value and unit.
 */
public final class ResultItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AutoRotationImageView packetIcon;

  @NonNull
  public final TextView label;

  @NonNull
  public final TickerView value;

  @NonNull
  public final TextView unit;

  /**
   * Reached only from bind after all four lookups have returned non-null views.
   */
  private ResultItemBinding(@NonNull LinearLayout rootView, @NonNull AutoRotationImageView packetIcon,
      @NonNull TextView label, @NonNull TickerView value, @NonNull TextView unit) {
    this.rootView = rootView;
    this.packetIcon = packetIcon;
    this.label = label;
    this.value = value;
    this.unit = unit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Takes the row root from an existing hierarchy. Each binding covers only the children under
   * that root, so two rows bound from different roots do not share views.
   */
  @NonNull
  public static ResultItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run icon, label, value, unit. The first null leaves its id in id and skips the
      // rest.
      id = R.id.packetIcon;
      AutoRotationImageView packetIcon = ViewBindings.findChildViewById(rootView, id);
      if (packetIcon == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.value;
      TickerView value = ViewBindings.findChildViewById(rootView, id);
      if (value == null) {
        break missingId;
      }

      id = R.id.unit;
      TextView unit = ViewBindings.findChildViewById(rootView, id);
      if (unit == null) {
        break missingId;
      }

      // Throws ClassCastException when the given root is not a LinearLayout.
      return new ResultItemBinding((LinearLayout) rootView, packetIcon, label, value, unit);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
