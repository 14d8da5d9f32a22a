/*
 * Binds a trial offer dialog under a RecShapeLinearLayout root: a close button, a title, a today
 * entry with its description, day two and day three entries each with a message, three icons, a
 * trial button and a give-up button. bind looks up the thirteen children one by one, in the same
 * order as the constructor's parameters, and builds the binding only after every lookup succeeds.
 * The first missing child stops the search and its resource name goes into a NullPointerException,
 * so later ids are not checked.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cy.necessaryview.shapeview.RecShapeLinearLayout;
import com.cy.necessaryview.shapeview.RecShapeTextView;
import com.melbezo.mobile.acclerater.R;

public final class TrialDialogBinding implements ViewBinding {
    @NonNull
    private final RecShapeLinearLayout root;

    @NonNull
    public final ImageView closeButton;

    @NonNull
    public final TextView day2MessageText;

    @NonNull
    public final TextView day2Text;

    @NonNull
    public final TextView day3MessageText;

    @NonNull
    public final TextView day3Text;

    /**
     * Unlike the other texts, this one is typed as RecShapeTextView, so the view with id
     * getTrialBtn must be that class or a subclass; the generic lookup casts on assignment, and a
     * plain TextView there throws ClassCastException.
     */
    @NonNull
    public final RecShapeTextView trialButton;

    /**
     * Held as a plain TextView, so any TextView subclass in the layout satisfies it.
     */
    @NonNull
    public final TextView giveUpButton;

    @NonNull
    public final ImageView icon1Image;

    @NonNull
    public final ImageView icon2Image;

    @NonNull
    public final ImageView icon3Image;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView todayDescriptionText;

    @NonNull
    public final TextView todayText;

    /**
     * Takes the root plus all thirteen children, with arguments in the same order as the lookups
     * in bind; since several parameters share the TextView type, swapping two at the call site
     * would still compile but fill the wrong fields.
     */
    private TrialDialogBinding(@NonNull RecShapeLinearLayout root,
                               @NonNull ImageView closeButton,
                               @NonNull TextView day2MessageText,
                               @NonNull TextView day2Text,
                               @NonNull TextView day3MessageText,
                               @NonNull TextView day3Text,
                               @NonNull RecShapeTextView trialButton,
                               @NonNull TextView giveUpButton,
                               @NonNull ImageView icon1Image,
                               @NonNull ImageView icon2Image,
                               @NonNull ImageView icon3Image,
                               @NonNull TextView titleText,
                               @NonNull TextView todayDescriptionText,
                               @NonNull TextView todayText) {
        this.root = root;
        this.closeButton = closeButton;
        this.day2MessageText = day2MessageText;
        this.day2Text = day2Text;
        this.day3MessageText = day3MessageText;
        this.day3Text = day3Text;
        this.trialButton = trialButton;
        this.giveUpButton = giveUpButton;
        this.icon1Image = icon1Image;
        this.icon2Image = icon2Image;
        this.icon3Image = icon3Image;
        this.titleText = titleText;
        this.todayDescriptionText = todayDescriptionText;
        this.todayText = todayText;
    }

    @Override
    @NonNull
    public RecShapeLinearLayout getRoot() {
        return root;
    }

    /**
     * rootView must be the dialog's RecShapeLinearLayout root; the children may sit at any depth
     * beneath it, as long as each id resolves to a view of the declared type.
     */
    @NonNull
    public static TrialDialogBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view id, reported if that view is missing.
        int id;
        // With thirteen lookups, the labeled block keeps one exit for every failure: if closeBtn
        // through giveUpBtn are found but icon1Iv is missing, id still holds icon1Iv at the break,
        // and the remaining five ids are never looked up.
        missingId: {
            id = R.id.closeBtn;
            ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.day2MsgTv;
            TextView day2MessageText = ViewBindings.findChildViewById(rootView, id);
            if (day2MessageText == null) {
                break missingId;
            }

            id = R.id.day2Tv;
            TextView day2Text = ViewBindings.findChildViewById(rootView, id);
            if (day2Text == null) {
                break missingId;
            }

            id = R.id.day3MsgTv;
            TextView day3MessageText = ViewBindings.findChildViewById(rootView, id);
            if (day3MessageText == null) {
                break missingId;
            }

            id = R.id.day3Tv;
            TextView day3Text = ViewBindings.findChildViewById(rootView, id);
            if (day3Text == null) {
                break missingId;
            }

            id = R.id.getTrialBtn;
            RecShapeTextView trialButton = ViewBindings.findChildViewById(rootView, id);
            if (trialButton == null) {
                break missingId;
            }

            id = R.id.giveUpBtn;
            TextView giveUpButton = ViewBindings.findChildViewById(rootView, id);
            if (giveUpButton == null) {
                break missingId;
            }

            id = R.id.icon1Iv;
            ImageView icon1Image = ViewBindings.findChildViewById(rootView, id);
            if (icon1Image == null) {
                break missingId;
            }

            id = R.id.icon2Iv;
            ImageView icon2Image = ViewBindings.findChildViewById(rootView, id);
            if (icon2Image == null) {
                break missingId;
            }

            id = R.id.icon3Iv;
            ImageView icon3Image = ViewBindings.findChildViewById(rootView, id);
            if (icon3Image == null) {
                break missingId;
            }

            id = R.id.titleTv;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.todayDescTv;
            TextView todayDescriptionText = ViewBindings.findChildViewById(rootView, id);
            if (todayDescriptionText == null) {
                break missingId;
            }

            id = R.id.todayTv;
            TextView todayText = ViewBindings.findChildViewById(rootView, id);
            if (todayText == null) {
                break missingId;
            }

            // Reached only when all thirteen lookups returned non-null, which is what lets the
            // @NonNull fields hold.
            return new TrialDialogBinding((RecShapeLinearLayout) rootView, closeButton, day2MessageText,
                    day2Text, day3MessageText, day3Text, trialButton, giveUpButton, icon1Image,
                    icon2Image, icon3Image, titleText, todayDescriptionText, todayText);
        }
        // getResourceName gives the full package:type/entry name of the missing id, which points
        // the exception message at the layout entry to check.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
