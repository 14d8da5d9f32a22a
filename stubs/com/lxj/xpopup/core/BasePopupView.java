// Stand-in for com.lxj.xpopup.core.BasePopupView (XPopup, not served): the popup lies over the
// activity's window content, on a shadow that dismisses it when touched, until dismiss().
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;

import com.lxj.xpopup.enums.PopupStatus;

public abstract class BasePopupView extends FrameLayout {

    public PopupInfo popupInfo;
    public PopupStatus popupStatus = PopupStatus.Dismiss;
    private FrameLayout container;
    private View implView;
    private boolean created;
    private Runnable afterDismiss;
    private OnBackPressedCallback backCallback;
    private Integer savedNavigationBarColor;
    private View blurredContent;

    public BasePopupView(@NonNull Context context) {
        super(context);
        setOnClickListener(v -> {
            if (popupInfo != null && popupInfo.xPopupCallback != null) popupInfo.xPopupCallback.onClickOutside(this);
            if (popupInfo == null || popupInfo.isDismissOnTouchOutside) dismiss();
        });
    }

    /** The popup's own layout, inflated into its container. */
    protected int getImplLayoutId() {
        return 0;
    }

    /** Where the container sits: centre, bottom or the whole window. */
    protected int getContainerGravity() {
        return Gravity.CENTER;
    }

    protected boolean isFullScreen() {
        return false;
    }

    protected int getMaxWidth() {
        return 0;
    }

    protected int getMaxHeight() {
        return 0;
    }

    protected int getPopupWidth() {
        return 0;
    }

    protected int getPopupHeight() {
        return 0;
    }

    protected void onCreate() {
    }

    protected void beforeShow() {
    }

    protected void onShow() {
    }

    protected void beforeDismiss() {
    }

    protected void onDismiss() {
    }

    protected void onDestroy() {
    }

    public View getPopupImplView() {
        return implView;
    }

    public View getPopupContentView() {
        return container;
    }

    public Activity getActivity() {
        Context c = getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }

    public boolean isShow() {
        return popupStatus != PopupStatus.Dismiss;
    }

    public boolean isDismiss() {
        return popupStatus == PopupStatus.Dismiss;
    }

    public BasePopupView show() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || popupStatus != PopupStatus.Dismiss) return this;
        if (popupInfo == null) popupInfo = new PopupInfo();
        if (!created) {
            created = true;
            createContent();
            onCreate();
            if (popupInfo.xPopupCallback != null) popupInfo.xPopupCallback.onCreated(this);
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(Boolean.TRUE.equals(popupInfo.hasShadowBg) ? popupInfo.shadowBgColor : 0);
        if (popupInfo.navigationBarColor != 0) {
            savedNavigationBarColor = activity.getWindow().getNavigationBarColor();
            activity.getWindow().setNavigationBarColor(popupInfo.navigationBarColor);
        }
        if (popupInfo.hasBlurBg && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            blurredContent = activity.findViewById(android.R.id.content);
            if (blurredContent != null) blurredContent.setRenderEffect(RenderEffect.createBlurEffect(25f, 25f, Shader.TileMode.CLAMP));
        }
        popupStatus = PopupStatus.Showing;
        beforeShow();
        if (popupInfo.xPopupCallback != null) popupInfo.xPopupCallback.beforeShow(this);
        if (activity instanceof ComponentActivity) {
            backCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    boolean handled = popupInfo.xPopupCallback != null && popupInfo.xPopupCallback.onBackPressed(BasePopupView.this);
                    if (!handled && Boolean.TRUE.equals(popupInfo.isDismissOnBackPressed)) dismiss();
                }
            };
            ((ComponentActivity) activity).getOnBackPressedDispatcher().addCallback(backCallback);
        }
        // Show follows Showing at once because nothing animates here, unlike XPopup, which sets
        // Show after the show animation ends. No keyboard or drag tracking runs, so
        // onKeyBoardStateChanged and onDrag are never called, though XPopup reports both.
        popupStatus = PopupStatus.Show;
        onShow();
        if (popupInfo.xPopupCallback != null) popupInfo.xPopupCallback.onShow(this);
        return this;
    }

    public void dismiss() {
        if (popupStatus == PopupStatus.Dismiss || popupStatus == PopupStatus.Dismissing) return;
        popupStatus = PopupStatus.Dismissing;
        beforeDismiss();
        if (popupInfo.xPopupCallback != null) popupInfo.xPopupCallback.beforeDismiss(this);
        if (backCallback != null) {
            backCallback.remove();
            backCallback = null;
        }
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        Activity activity = getActivity();
        if (savedNavigationBarColor != null && activity != null) activity.getWindow().setNavigationBarColor(savedNavigationBarColor);
        savedNavigationBarColor = null;
        if (blurredContent != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) blurredContent.setRenderEffect(null);
        blurredContent = null;
        // as the library, the rest runs after the dismiss animation, later on the main thread
        new Handler(Looper.getMainLooper()).post(this::doAfterDismiss);
    }

    private void doAfterDismiss() {
        popupStatus = PopupStatus.Dismiss;
        onDismiss();
        if (popupInfo.xPopupCallback != null) popupInfo.xPopupCallback.onDismiss(this);
        if (afterDismiss != null) {
            Runnable r = afterDismiss;
            afterDismiss = null;
            r.run();
        }
        if (popupInfo.isDestroyOnDismiss) {
            onDestroy();
            removeAllViews();
            created = false;
        }
    }

    public void dismissWith(Runnable after) {
        afterDismiss = after;
        dismiss();
    }

    public void delayDismiss(long delay) {
        postDelayed(this::dismiss, delay);
    }

    public void smartDismiss() {
        // Same as dismiss() in this stub, unlike XPopup, which first hides a shown soft keyboard.
        dismiss();
    }

    public void toggle() {
        if (isShow()) dismiss(); else show();
    }

    private void createContent() {
        container = new FrameLayout(getContext()) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                super.onMeasure(clamp(widthSpec, popupInfo.maxWidth > 0 ? popupInfo.maxWidth : getMaxWidth()), clamp(heightSpec, getMaxHeight()));
            }
        };
        container.setClickable(true);
        int match = ViewGroup.LayoutParams.MATCH_PARENT;
        int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
        int width = isFullScreen() || getPopupWidth() <= 0 ? match : getPopupWidth();
        int height = isFullScreen() ? match : getPopupHeight() > 0 ? getPopupHeight() : wrap;
        addView(container, new LayoutParams(width, height, getContainerGravity()));
        if (getImplLayoutId() != 0) {
            implView = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), container, false);
            if (this instanceof CenterPopupView) ((LayoutParams) implView.getLayoutParams()).gravity = Gravity.CENTER;
            container.addView(implView);
        }
    }

    private static int clamp(int spec, int max) {
        if (max <= 0) return spec;
        int size = MeasureSpec.getSize(spec);
        return MeasureSpec.getMode(spec) == MeasureSpec.UNSPECIFIED || size > max
                ? MeasureSpec.makeMeasureSpec(max, MeasureSpec.getMode(spec) == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST) : spec;
    }
}
