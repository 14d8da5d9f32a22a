/*
 * Binds a title bar that combines a search row with title controls. The search row has an input, a
 * hint, a clear image, a divider and a button. The title controls include back, share, download,
 * speed-test and customer-service images, a TabLayout and two title texts. bind looks up twenty
 * child views in a fixed order and stops at the first one that is absent with a
 * NullPointerException naming it. Otherwise it passes all of them, with the root, to the private
 * constructor. titleBarLayout is the root cast to RelativeLayout, so it is the same object getRoot
 * returns.
 */
package app.ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cy.necessaryview.shapeview.RecShapeLinearLayout;
import com.cy.necessaryview.shapeview.RecShapeTextView;
import com.google.android.material.tabs.TabLayout;
import com.melbezo.mobile.acclerater.R;
import com.melbezo.mobile.acclerater.widget.MarqueeFocusTextView;
import com.makeramen.roundedimageview.RoundedImageView;

public final class SearchTitleBarBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootLayout;

    @NonNull
    public final RecShapeTextView searchButton;

    @NonNull
    public final ImageView searchClearImage;

    /**
     * Typed as plain View, so the lookup for searchDividerV accepts any view class carrying that
     * ID.
     */
    @NonNull
    public final View searchDivider;

    /**
     * Typed as EditText, so the view found under searchE must be an EditText or a subclass, or the
     * lookup assignment throws ClassCastException.
     */
    @NonNull
    public final EditText searchInput;

    @NonNull
    public final TextView searchHintText;

    @NonNull
    public final RecShapeLinearLayout searchLayout;

    @NonNull
    public final RecShapeTextView titleAccAreaSelectText;

    @NonNull
    public final RoundedImageView titleAccelerateGameImage;

    @NonNull
    public final ImageView titleBackImage;

    @NonNull
    public final ImageView titleCustomerServiceImage;

    @NonNull
    public final ImageView titleDownloadImage;

    @NonNull
    public final TextView titleHeadingText;

    @NonNull
    public final RelativeLayout titleLeftLayout;

    @NonNull
    public final TextView titleLoginTypeText;

    @NonNull
    public final RelativeLayout titleRightLayout;

    /**
     * Same reference as rootLayout; bind fills it by casting rootView, not by looking up an ID.
     */
    @NonNull
    public final RelativeLayout titleBarLayout;

    @NonNull
    public final ImageView titleShareImage;

    @NonNull
    public final ImageView titleSpeedTestImage;

    @NonNull
    public final TabLayout titleTabLayout;

    @NonNull
    public final TextView titleNoScrollText;

    /**
     * Typed as MarqueeFocusTextView rather than TextView, so the view found under titleBarTitleT
     * must be that class or a subclass.
     */
    @NonNull
    public final MarqueeFocusTextView titleText;

    /**
     * Many parameters share a type: six ImageView, four TextView and four RelativeLayout. Order
     * must match the call in bind exactly, because a swapped pair would compile and bind the wrong
     * views.
     */
    private SearchTitleBarBinding(@NonNull RelativeLayout rootLayout,
                                  @NonNull RecShapeTextView searchButton,
                                  @NonNull ImageView searchClearImage,
                                  @NonNull View searchDivider, @NonNull EditText searchInput,
                                  @NonNull TextView searchHintText,
                                  @NonNull RecShapeLinearLayout searchLayout,
                                  @NonNull RecShapeTextView titleAccAreaSelectText,
                                  @NonNull RoundedImageView titleAccelerateGameImage,
                                  @NonNull ImageView titleBackImage,
                                  @NonNull ImageView titleCustomerServiceImage,
                                  @NonNull ImageView titleDownloadImage,
                                  @NonNull TextView titleHeadingText,
                                  @NonNull RelativeLayout titleLeftLayout,
                                  @NonNull TextView titleLoginTypeText,
                                  @NonNull RelativeLayout titleRightLayout,
                                  @NonNull RelativeLayout titleBarLayout,
                                  @NonNull ImageView titleShareImage,
                                  @NonNull ImageView titleSpeedTestImage,
                                  @NonNull TabLayout titleTabLayout,
                                  @NonNull TextView titleNoScrollText,
                                  @NonNull MarqueeFocusTextView titleText) {
        this.rootLayout = rootLayout;
        this.searchButton = searchButton;
        this.searchClearImage = searchClearImage;
        this.searchDivider = searchDivider;
        this.searchInput = searchInput;
        this.searchHintText = searchHintText;
        this.searchLayout = searchLayout;
        this.titleAccAreaSelectText = titleAccAreaSelectText;
        this.titleAccelerateGameImage = titleAccelerateGameImage;
        this.titleBackImage = titleBackImage;
        this.titleCustomerServiceImage = titleCustomerServiceImage;
        this.titleDownloadImage = titleDownloadImage;
        this.titleHeadingText = titleHeadingText;
        this.titleLeftLayout = titleLeftLayout;
        this.titleLoginTypeText = titleLoginTypeText;
        this.titleRightLayout = titleRightLayout;
        this.titleBarLayout = titleBarLayout;
        this.titleShareImage = titleShareImage;
        this.titleSpeedTestImage = titleSpeedTestImage;
        this.titleTabLayout = titleTabLayout;
        this.titleNoScrollText = titleNoScrollText;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootLayout;
    }

    /**
     * Each lookup stores its ID in id before searching, so a null result leaves id naming the
     * failed view. Each result is also cast to the declared type, so a view with the right ID but
     * another class throws ClassCastException instead of taking the missing-ID path.
     */
    @NonNull
    public static SearchTitleBarBinding bind(@NonNull View rootView) {
        int id;
        // Success returns from inside this labeled block; any break jumps past it to the exception
        // with id still set.
        missingId: {
            id = R.id.searchBtn;
            RecShapeTextView searchButton = ViewBindings.findChildViewById(rootView, id);
            if (searchButton == null) {
                break missingId;
            }

            id = R.id.searchClearImgV;
            ImageView searchClearImage = ViewBindings.findChildViewById(rootView, id);
            if (searchClearImage == null) {
                break missingId;
            }

            id = R.id.searchDividerV;
            View searchDivider = ViewBindings.findChildViewById(rootView, id);
            if (searchDivider == null) {
                break missingId;
            }

            id = R.id.searchE;
            EditText searchInput = ViewBindings.findChildViewById(rootView, id);
            if (searchInput == null) {
                break missingId;
            }

            id = R.id.searchHintT;
            TextView searchHintText = ViewBindings.findChildViewById(rootView, id);
            if (searchHintText == null) {
                break missingId;
            }

            id = R.id.searchLy;
            RecShapeLinearLayout searchLayout = ViewBindings.findChildViewById(rootView, id);
            if (searchLayout == null) {
                break missingId;
            }

            // From here the IDs use a titleBar prefix while the fields use a title prefix; for
            // example, titleBarBackImgV fills titleBackImage.
            id = R.id.titleBarAccAreaSelectT;
            RecShapeTextView titleAccAreaSelectText = ViewBindings.findChildViewById(rootView, id);
            if (titleAccAreaSelectText == null) {
                break missingId;
            }

            id = R.id.titleBarAccelerateGameImgV;
            RoundedImageView titleAccelerateGameImage = ViewBindings.findChildViewById(rootView, id);
            if (titleAccelerateGameImage == null) {
                break missingId;
            }

            id = R.id.titleBarBackImgV;
            ImageView titleBackImage = ViewBindings.findChildViewById(rootView, id);
            if (titleBackImage == null) {
                break missingId;
            }

            id = R.id.titleBarCustomerServiceImgV;
            ImageView titleCustomerServiceImage = ViewBindings.findChildViewById(rootView, id);
            if (titleCustomerServiceImage == null) {
                break missingId;
            }

            id = R.id.titleBarDownloadImgV;
            ImageView titleDownloadImage = ViewBindings.findChildViewById(rootView, id);
            if (titleDownloadImage == null) {
                break missingId;
            }

            id = R.id.titleBarHeadingT;
            TextView titleHeadingText = ViewBindings.findChildViewById(rootView, id);
            if (titleHeadingText == null) {
                break missingId;
            }

            id = R.id.titleBarLeftRy;
            RelativeLayout titleLeftLayout = ViewBindings.findChildViewById(rootView, id);
            if (titleLeftLayout == null) {
                break missingId;
            }

            id = R.id.titleBarLoginTypeT;
            TextView titleLoginTypeText = ViewBindings.findChildViewById(rootView, id);
            if (titleLoginTypeText == null) {
                break missingId;
            }

            id = R.id.titleBarRightRy;
            RelativeLayout titleRightLayout = ViewBindings.findChildViewById(rootView, id);
            if (titleRightLayout == null) {
                break missingId;
            }

            // The root is reused as titleBarLayout midway through the lookups. The cast throws
            // ClassCastException if the root is not a RelativeLayout, before titleBarShareImgV and
            // later IDs are checked.
            RelativeLayout titleBarLayout = (RelativeLayout) rootView;

            id = R.id.titleBarShareImgV;
            ImageView titleShareImage = ViewBindings.findChildViewById(rootView, id);
            if (titleShareImage == null) {
                break missingId;
            }

            id = R.id.titleBarSpeedTestImgV;
            ImageView titleSpeedTestImage = ViewBindings.findChildViewById(rootView, id);
            if (titleSpeedTestImage == null) {
                break missingId;
            }

            id = R.id.titleBarTabLyt;
            TabLayout titleTabLayout = ViewBindings.findChildViewById(rootView, id);
            if (titleTabLayout == null) {
                break missingId;
            }

            id = R.id.titleBarTitleNoScroll;
            TextView titleNoScrollText = ViewBindings.findChildViewById(rootView, id);
            if (titleNoScrollText == null) {
                break missingId;
            }

            id = R.id.titleBarTitleT;
            MarqueeFocusTextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // rootView is passed twice, as rootLayout first and as titleBarLayout in the
            // seventeenth position, matching the constructor's parameter order.
            return new SearchTitleBarBinding((RelativeLayout) rootView, searchButton,
                    searchClearImage, searchDivider, searchInput, searchHintText, searchLayout,
                    titleAccAreaSelectText, titleAccelerateGameImage, titleBackImage,
                    titleCustomerServiceImage, titleDownloadImage, titleHeadingText,
                    titleLeftLayout, titleLoginTypeText, titleRightLayout, titleBarLayout,
                    titleShareImage, titleSpeedTestImage, titleTabLayout, titleNoScrollText,
                    titleText);
        }
        // Resolves the failing ID to its resource name. For example, if titleBarTabLyt is absent
        // while all earlier lookups succeeded, the message names that entry.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
