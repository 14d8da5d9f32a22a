/*
 * Binds the views of a registration screen whose root is a RelativeLayout. It gives callers typed
 * fields for the agreement row, two LagoTextInputLayout inputs, email and phone tabs, the
 * register, login and other login buttons, and a OneTapBottomSheet. Both inflate overloads inflate
 * the register layout and pass the root to bind. bind looks up seventeen child views in a fixed
 * order and throws on the first one that is absent. contentLayout is not looked up: it is the root
 * itself, so it and getRoot return the same object.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cy.necessaryview.shapeview.RecShapeFrameLayout;
import com.cy.necessaryview.shapeview.RecShapeLinearLayout;
import com.cy.necessaryview.shapeview.RecShapeTextView;
import com.melbezo.mobile.acclerater.R;
import com.melbezo.mobile.acclerater.widget.LagoTextInputLayout;
import com.vk.id.onetap.xml.OneTapBottomSheet;

public final class RegisterBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootLayout;

    @NonNull
    public final ImageView agreementCheckImage;

    /**
     * Assigned from the constructor parameter agreementLayout, but callers reach it under the
     * field name agreementLyt.
     */
    @NonNull
    public final LinearLayout agreementLyt;

    @NonNull
    public final TextView agreementText;

    @NonNull
    public final ImageView closeButton;

    /**
     * This is the same view object as the root. bind fills it by casting rootView rather than by
     * an ID lookup, so changes made through either reference affect one view.
     */
    @NonNull
    public final RelativeLayout contentLayout;

    @NonNull
    public final LagoTextInputLayout firstInputLayout;

    /**
     * Assigned from the constructor parameter googleLoginButton; the field keeps the
     * googleLoginBtn name.
     */
    @NonNull
    public final RecShapeFrameLayout googleLoginBtn;

    @NonNull
    public final RecShapeLinearLayout loginBtn;

    @NonNull
    public final LinearLayout otherLoginMethodLayout;

    @NonNull
    public final ImageView pageIconImage;

    @NonNull
    public final TextView pageTitleText;

    @NonNull
    public final RecShapeTextView registerButton;

    @NonNull
    public final LagoTextInputLayout secondInputLayout;

    @NonNull
    public final RecShapeTextView tabEmailText;

    @NonNull
    public final RecShapeTextView tabPhoneText;

    @NonNull
    public final RelativeLayout titleLayout;

    @NonNull
    public final RecShapeFrameLayout vkLoginButton;

    /**
     * Filled from the constructor parameter vkBottomSheet, which bind finds under the
     * vkid_bottom_sheet ID.
     */
    @NonNull
    public final OneTapBottomSheet vkidBottomSheet;

    /**
     * Argument order must match the call in bind exactly. Several parameters share a type, such as
     * three RecShapeTextView and two LagoTextInputLayout, so swapping two of them would still
     * compile but bind the wrong views.
     */
    private RegisterBinding(@NonNull RelativeLayout rootLayout,
                            @NonNull ImageView agreementCheckImage,
                            @NonNull LinearLayout agreementLayout,
                            @NonNull TextView agreementText,
                            @NonNull ImageView closeButton,
                            @NonNull RelativeLayout contentLayout,
                            @NonNull LagoTextInputLayout firstInputLayout,
                            @NonNull RecShapeFrameLayout googleLoginButton,
                            @NonNull RecShapeLinearLayout loginButton,
                            @NonNull LinearLayout otherLoginMethodLayout,
                            @NonNull ImageView pageIconImage,
                            @NonNull TextView pageTitleText,
                            @NonNull RecShapeTextView registerButton,
                            @NonNull LagoTextInputLayout secondInputLayout,
                            @NonNull RecShapeTextView tabEmailText,
                            @NonNull RecShapeTextView tabPhoneText,
                            @NonNull RelativeLayout titleLayout,
                            @NonNull RecShapeFrameLayout vkLoginButton,
                            @NonNull OneTapBottomSheet vkBottomSheet) {
        this.rootLayout = rootLayout;
        this.agreementCheckImage = agreementCheckImage;
        this.agreementLyt = agreementLayout;
        this.agreementText = agreementText;
        this.closeButton = closeButton;
        this.contentLayout = contentLayout;
        this.firstInputLayout = firstInputLayout;
        this.googleLoginBtn = googleLoginButton;
        this.loginBtn = loginButton;
        this.otherLoginMethodLayout = otherLoginMethodLayout;
        this.pageIconImage = pageIconImage;
        this.pageTitleText = pageTitleText;
        this.registerButton = registerButton;
        this.secondInputLayout = secondInputLayout;
        this.tabEmailText = tabEmailText;
        this.tabPhoneText = tabPhoneText;
        this.titleLayout = titleLayout;
        this.vkLoginButton = vkLoginButton;
        this.vkidBottomSheet = vkBottomSheet;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootLayout;
    }

    /**
     * Each lookup sets id before searching, so a null result leaves id holding the ID that failed.
     * ID names do not always match field names; for example, agreementCheckBox fills
     * agreementCheckImage. Check the ID constant when matching a field to its layout view.
     */
    @NonNull
    public static RegisterBinding bind(@NonNull View rootView) {
        int id;
        // Success returns from inside this block; any break falls through to the exception below
        // with id set to the failing ID.
        missingId: {
            id = R.id.agreementCheckBox;
            ImageView agreementCheckImage = ViewBindings.findChildViewById(rootView, id);
            if (agreementCheckImage == null) {
                break missingId;
            }

            id = R.id.agreementLyt;
            LinearLayout agreementLayout = ViewBindings.findChildViewById(rootView, id);
            if (agreementLayout == null) {
                break missingId;
            }

            id = R.id.agreementTv;
            TextView agreementText = ViewBindings.findChildViewById(rootView, id);
            if (agreementText == null) {
                break missingId;
            }

            id = R.id.closeBtn;
            ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            // This is the first use of the root's type: the cast throws ClassCastException if the
            // layout root is not a RelativeLayout, even before the remaining IDs are checked.
            RelativeLayout contentLayout = (RelativeLayout) rootView;

            id = R.id.firstInputLyt;
            LagoTextInputLayout firstInputLayout = ViewBindings.findChildViewById(rootView, id);
            if (firstInputLayout == null) {
                break missingId;
            }

            id = R.id.googleLoginBtn;
            RecShapeFrameLayout googleLoginButton = ViewBindings.findChildViewById(rootView, id);
            if (googleLoginButton == null) {
                break missingId;
            }

            id = R.id.loginBtn;
            RecShapeLinearLayout loginButton = ViewBindings.findChildViewById(rootView, id);
            if (loginButton == null) {
                break missingId;
            }

            id = R.id.otherLoginMethodLyt;
            LinearLayout otherLoginMethodLayout = ViewBindings.findChildViewById(rootView, id);
            if (otherLoginMethodLayout == null) {
                break missingId;
            }

            id = R.id.pageIconIv;
            ImageView pageIconImage = ViewBindings.findChildViewById(rootView, id);
            if (pageIconImage == null) {
                break missingId;
            }

            id = R.id.pageTitleTv;
            TextView pageTitleText = ViewBindings.findChildViewById(rootView, id);
            if (pageTitleText == null) {
                break missingId;
            }

            id = R.id.registerBtn;
            RecShapeTextView registerButton = ViewBindings.findChildViewById(rootView, id);
            if (registerButton == null) {
                break missingId;
            }

            id = R.id.secondInputLyt;
            LagoTextInputLayout secondInputLayout = ViewBindings.findChildViewById(rootView, id);
            if (secondInputLayout == null) {
                break missingId;
            }

            id = R.id.tabEmailTv;
            RecShapeTextView tabEmailText = ViewBindings.findChildViewById(rootView, id);
            if (tabEmailText == null) {
                break missingId;
            }

            id = R.id.tabPhoneTv;
            RecShapeTextView tabPhoneText = ViewBindings.findChildViewById(rootView, id);
            if (tabPhoneText == null) {
                break missingId;
            }

            id = R.id.titleLyt;
            RelativeLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
            if (titleLayout == null) {
                break missingId;
            }

            id = R.id.vkLoginBtn;
            RecShapeFrameLayout vkLoginButton = ViewBindings.findChildViewById(rootView, id);
            if (vkLoginButton == null) {
                break missingId;
            }

            id = R.id.vkid_bottom_sheet;
            OneTapBottomSheet vkBottomSheet = ViewBindings.findChildViewById(rootView, id);
            if (vkBottomSheet == null) {
                break missingId;
            }

            // rootView is cast again for the root field; it is the same reference already held in
            // contentLayout.
            return new RegisterBinding((RelativeLayout) rootView, agreementCheckImage,
                    agreementLayout, agreementText, closeButton, contentLayout, firstInputLayout,
                    googleLoginButton, loginButton, otherLoginMethodLayout, pageIconImage,
                    pageTitleText, registerButton, secondInputLayout, tabEmailText, tabPhoneText,
                    titleLayout, vkLoginButton, vkBottomSheet);
        }
        // Builds the message from the resource name of the first ID whose lookup returned null,
        // for example the entry name of firstInputLyt if that view is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static RegisterBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the layout root gets no layout params from a container and
        // is not attached to anything.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RegisterBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
                                          boolean attachToParent) {
        // parent is passed only so that the root's layout params are built for it. Attaching
        // happens separately through addView, which throws NullPointerException if attachToParent
        // is true and parent is null.
        View rootView = inflater.inflate(R.layout.activity_register, parent, false);
        if (attachToParent) {
            parent.addView(rootView);
        }
        // bind runs after any addView. If a required child is missing, the exception is thrown
        // while the root may already be attached to parent.
        return bind(rootView);
    }
}
