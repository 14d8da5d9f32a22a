// Stand-in for com.lxj.xpopup.impl.InputConfirmPopupView (XPopup, not served): title, input and confirm.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;

public class InputConfirmPopupView extends CenterPopupView {

    private final CharSequence title;
    private final CharSequence hint;
    private final OnInputConfirmListener listener;

    public InputConfirmPopupView(@NonNull Context context, CharSequence title, CharSequence hint,
                                 OnInputConfirmListener listener) {
        super(context);
        this.title = title;
        this.hint = hint;
        this.listener = listener;
    }

    @Override
    protected void onCreate() {
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(0xFFFFFFFF);
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        EditText input = new EditText(getContext());
        input.setHint(hint);
        // Only an OK button is added here, unlike XPopup's input popup, which also has a cancel
        // button.
        Button confirm = new Button(getContext());
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(v -> {
            if (listener != null) listener.onConfirm(input.getText().toString());
            if (!Boolean.FALSE.equals(popupInfo.autoDismiss)) dismiss();
        });
        box.addView(titleView);
        box.addView(input);
        box.addView(confirm);
        ((android.view.ViewGroup) getPopupContentView()).addView(box);
    }
}
