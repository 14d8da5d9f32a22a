// Stand-in for com.kennyc.view.MultiStateView (kennyc MultiStateView, not served; the app's copy adds NoNet and CUSTOM).
package com.kennyc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.util.EnumMap;
import java.util.Map;

/** Shows one view per state: the content (its inflated child) or the view set for that state. */
public class MultiStateView extends FrameLayout {

    public enum ViewState { CONTENT, LOADING, ERROR, EMPTY, NoNet, CUSTOM }

    public interface StateListener {
        void onStateChanged(ViewState viewState);
    }

    private final Map<ViewState, View> views = new EnumMap<>(ViewState.class);
    private ViewState viewState = ViewState.CONTENT;
    private StateListener listener;

    public MultiStateView(Context context) {
        this(context, null);
    }

    public MultiStateView(Context context, AttributeSet attrs) {
        // XML attributes are ignored in this stub, unlike the kennyc MultiStateView, which
        // inflates its loading, empty and error layouts and takes its first state from its msv_
        // attributes.
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        if (!views.containsValue(child) && !views.containsKey(ViewState.CONTENT)) {
            views.put(ViewState.CONTENT, child);
        }
        super.addView(child, index, params);
        setView();
    }

    public View getView(ViewState state) {
        return views.get(state);
    }

    public ViewState getViewState() {
        return viewState;
    }

    public void setViewState(ViewState state) {
        if (state == viewState) return;
        viewState = state;
        setView();
        if (listener != null) listener.onStateChanged(state);
    }

    public void setViewForState(View view, ViewState state, boolean switchToState) {
        View old = views.put(state, view);
        if (old != null && old != view) removeView(old);
        if (view.getParent() == null) super.addView(view, -1, generateDefaultLayoutParams());
        setView();
        if (switchToState) setViewState(state);
    }

    public void setViewForState(View view, ViewState state) {
        setViewForState(view, state, false);
    }

    public void setViewForState(int layoutRes, ViewState state, boolean switchToState) {
        setViewForState(LayoutInflater.from(getContext()).inflate(layoutRes, this, false), state, switchToState);
    }

    public StateListener getListener() {
        return listener;
    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    private void setView() {
        for (Map.Entry<ViewState, View> e : views.entrySet()) {
            e.getValue().setVisibility(e.getKey() == viewState ? View.VISIBLE : View.GONE);
        }
    }
}
