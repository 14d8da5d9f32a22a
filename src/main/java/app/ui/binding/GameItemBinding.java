/*
 * Gives typed references to the views of a game list item so callers can reach them without
 * repeated lookups. The static bind method takes a root view the caller has already inflated and
 * looks up ten child views by resource ID in a fixed order. It stops at the first view that is
 * absent and throws a NullPointerException naming its resource. When every view is found, the root
 * is cast to RecShapeLinearLayout and all of them go to the private constructor, so an instance
 * only exists with every field set.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cy.necessaryview.shapeview.RecShapeLinearLayout;
import com.cy.necessaryview.shapeview.RecShapeRelativeLayout;
import com.melbezo.mobile.acclerater.R;
import com.melbezo.mobile.acclerater.widget.GameActionBtn;
import com.melbezo.mobile.acclerater.widget.GameDownloadBtn;
import com.melbezo.mobile.acclerater.widget.GameDownloadProgressView;
import com.makeramen.roundedimageview.RoundedImageView;

public final class GameItemBinding implements ViewBinding {
    @NonNull
    private final RecShapeLinearLayout rootLayout;

    @NonNull
    public final RecShapeRelativeLayout accFlagLayout;

    @NonNull
    public final ImageView areaIconImage;

    @NonNull
    public final RecShapeLinearLayout areaLayout;

    @NonNull
    public final TextView areaNameText;

    @NonNull
    public final ImageView cancelDownloadImage;

    @NonNull
    public final GameActionBtn gameActionButton;

    @NonNull
    public final GameDownloadBtn gameDownloadButton;

    @NonNull
    public final GameDownloadProgressView gameDownloadProgressView;

    @NonNull
    public final RoundedImageView gameIconImage;

    @NonNull
    public final TextView gameNameText;

    /**
     * Private so that instances come only from bind, which has already checked each argument for
     * null.
     */
    private GameItemBinding(@NonNull RecShapeLinearLayout rootLayout,
                            @NonNull RecShapeRelativeLayout accFlagLayout,
                            @NonNull ImageView areaIconImage,
                            @NonNull RecShapeLinearLayout areaLayout,
                            @NonNull TextView areaNameText,
                            @NonNull ImageView cancelDownloadImage,
                            @NonNull GameActionBtn gameActionButton,
                            @NonNull GameDownloadBtn gameDownloadButton,
                            @NonNull GameDownloadProgressView gameDownloadProgressView,
                            @NonNull RoundedImageView gameIconImage,
                            @NonNull TextView gameNameText) {
        this.rootLayout = rootLayout;
        this.accFlagLayout = accFlagLayout;
        this.areaIconImage = areaIconImage;
        this.areaLayout = areaLayout;
        this.areaNameText = areaNameText;
        this.cancelDownloadImage = cancelDownloadImage;
        this.gameActionButton = gameActionButton;
        this.gameDownloadButton = gameDownloadButton;
        this.gameDownloadProgressView = gameDownloadProgressView;
        this.gameIconImage = gameIconImage;
        this.gameNameText = gameNameText;
    }

    @Override
    @NonNull
    public RecShapeLinearLayout getRoot() {
        return rootLayout;
    }

    /**
     * Each step writes its resource ID into id before searching, so when a search returns null the
     * break leaves id holding exactly that ID. Only the first failure is reported: if both areaLy
     * and gameName were absent, the message names areaLy, because the block is left at the earlier
     * lookup.
     */
    @NonNull
    public static GameItemBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block gives every failed lookup one exit point. Success returns from inside
        // the block, so falling out of it always means a required view was not found.
        missingId: {
            id = R.id.accFlag;
            // findChildViewById is generic, and the assignment casts its result to the declared
            // type. A view with the right ID but another class therefore throws ClassCastException
            // here instead of taking the missing-ID path.
            RecShapeRelativeLayout accFlagLayout = ViewBindings.findChildViewById(rootView, id);
            if (accFlagLayout == null) {
                break missingId;
            }

            id = R.id.areaIconImgV;
            ImageView areaIconImage = ViewBindings.findChildViewById(rootView, id);
            if (areaIconImage == null) {
                break missingId;
            }

            id = R.id.areaLy;
            RecShapeLinearLayout areaLayout = ViewBindings.findChildViewById(rootView, id);
            if (areaLayout == null) {
                break missingId;
            }

            id = R.id.areaNameT;
            TextView areaNameText = ViewBindings.findChildViewById(rootView, id);
            if (areaNameText == null) {
                break missingId;
            }

            id = R.id.cancelDownload;
            ImageView cancelDownloadImage = ViewBindings.findChildViewById(rootView, id);
            if (cancelDownloadImage == null) {
                break missingId;
            }

            id = R.id.gameActionBtn;
            GameActionBtn gameActionButton = ViewBindings.findChildViewById(rootView, id);
            if (gameActionButton == null) {
                break missingId;
            }

            id = R.id.gameDownloadBtn;
            GameDownloadBtn gameDownloadButton = ViewBindings.findChildViewById(rootView, id);
            if (gameDownloadButton == null) {
                break missingId;
            }

            id = R.id.gameDownloadProgressView;
            GameDownloadProgressView gameDownloadProgressView = ViewBindings.findChildViewById(rootView, id);
            if (gameDownloadProgressView == null) {
                break missingId;
            }

            id = R.id.gameIcon;
            RoundedImageView gameIconImage = ViewBindings.findChildViewById(rootView, id);
            if (gameIconImage == null) {
                break missingId;
            }

            id = R.id.gameName;
            TextView gameNameText = ViewBindings.findChildViewById(rootView, id);
            if (gameNameText == null) {
                break missingId;
            }

            // The root's own type is checked only by this cast, which throws ClassCastException if
            // rootView is not a RecShapeLinearLayout.
            return new GameItemBinding((RecShapeLinearLayout) rootView, accFlagLayout, areaIconImage,
                    areaLayout, areaNameText, cancelDownloadImage, gameActionButton,
                    gameDownloadButton, gameDownloadProgressView, gameIconImage, gameNameText);
        }
        // Turns the failing numeric ID into its full resource name (package, type and entry), so
        // the message identifies the view rather than a raw integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
