/*
 * Binds an image dialog layout: a LinearLayout root holding a close button and a rounded content
 * image. bind finds the close button first and the content image second beneath the given root. It
 * either returns a binding holding both or throws a NullPointerException whose message carries the
 * resource name of the first id not found.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.melbezo.mobile.acclerater.R;
import com.makeramen.roundedimageview.RoundedImageView;

public final class ImageDialogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final ImageView closeButton;

    @NonNull
    public final RoundedImageView contentImgV;

    private ImageDialogBinding(@NonNull LinearLayout root, @NonNull ImageView closeButton,
                               @NonNull RoundedImageView contentImage) {
        this.root = root;
        this.closeButton = closeButton;
        this.contentImgV = contentImage;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    /**
     * rootView must itself be the LinearLayout root of this layout; it is cast, not searched, so
     * passing one of its children fails with ClassCastException.
     */
    @NonNull
    public static ImageDialogBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view id, reported if that view is missing.
        int id;
        missingId: {
            id = R.id.closeBtn;
            ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.contentImgV;
            RoundedImageView contentImage = ViewBindings.findChildViewById(rootView, id);
            if (contentImage == null) {
                break missingId;
            }

            return new ImageDialogBinding((LinearLayout) rootView, closeButton, contentImage);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
