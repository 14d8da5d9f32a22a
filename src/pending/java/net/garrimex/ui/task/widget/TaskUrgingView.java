/*
 * Pair of helpful and unhelpful buttons for a task, each keeping a running tap count shown as "+n"
 * beside it. A tap raises that side's counter, updates its label, plays a floating emotion
 * animation through ViewAnimator and then reports the side and new total to the
 * ITaskEventListener. setupView seeds both counters from earlier totals and can reveal the
 * unhelpful row, so it has to run before any taps for counts to continue from those totals. Colors
 * come from UiConfig's placeholder settings, with a fixed red for the unhelpful side.
 */
package net.garrimex.ui.task.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import net.garrimex.ui.task.ITaskEventListener;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

import config.UiConfig;

public class TaskUrgingView extends FrameLayout implements View.OnClickListener {
    private ITaskEventListener listener;
    /**
     * Running totals for each side start at zero and change only through setupView with positive
     * values or through taps.
     */
    private int negativeCount = 0;
    private int positiveCount = 0;

    public TaskUrgingView(@NonNull Context context) {
        this(context, null);
    }

    public TaskUrgingView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskUrgingView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as root attaches the layout to this view, and the returned view is
        // used for the lookups and the background below.
        View view = View.inflate(context, ResResolver.getLayoutId("garrimex_evaluate_ticket_view"), this);
        Drawable background = Styles.getDrawable(Styles.getColorWithAlpha(UiConfig.PlaceholderViewModel.backgroundColor, UiConfig.PlaceholderViewModel.backgroundAlpha), 0);
        view.setBackground(background);
        AppCompatImageView ivUnHelpful = view.findViewById(ResResolver.getViewId("garrimex_iv_un_helpful"));
        Styles.reRenderImageView(ivUnHelpful, "garrimex_svg_ic_un_helpful", Color.parseColor("#ff4747"));
        TextView tvHelpfulCount2 = view.findViewById(ResResolver.getViewId("garrimex_tv_unhelpful_count"));
        // Count labels start empty until setupView or a tap writes a "+n" value.
        Styles.reRenderTextView(tvHelpfulCount2, "", Color.parseColor("#ff4747"));
        AppCompatImageView ivHelpful = view.findViewById(ResResolver.getViewId("garrimex_iv_helpful"));
        Styles.reRenderImageView(ivHelpful, "garrimex_svg_ic_helpful",true);
        TextView ivHelpfulCount = view.findViewById(ResResolver.getViewId("garrimex_tv_helpful_count"));
        Styles.reRenderTextView(ivHelpfulCount, "", Styles.getColor(UiConfig.PlaceholderViewModel.highlightColor));
        ivUnHelpful.setOnClickListener(this);
        ivHelpful.setOnClickListener(this);
    }

    private void animateFloatingText(View clickView, boolean isPositive) {
        ImageView ivEmotion = new ImageView(this.getContext());
        if (isPositive) {
            Styles.reRenderImageView(ivEmotion, "garrimex_svg_ic_laugh");
        } else {
            Styles.reRenderImageView(ivEmotion, "garrimex_svg_ic_angry", Color.parseColor("#ff4747"));
        }
        TextView tvHelpfulCount = null;
        String formattedText = "";
        if (isPositive) {
            tvHelpfulCount = this.findViewById(ResResolver.getViewId("garrimex_tv_helpful_count"));
            // The pre-increment updates the field before formatting, so with positiveCount 4 the
            // label becomes "+5" and the field holds 5 afterwards.
            formattedText = String.format("+%s", ++this.positiveCount);
        } else {
            tvHelpfulCount = this.findViewById(ResResolver.getViewId("garrimex_tv_unhelpful_count"));
            formattedText = String.format("+%s", ++this.negativeCount);
        }
        tvHelpfulCount.setText(formattedText);
        ViewAnimator.getInstance().start(clickView, tvHelpfulCount, ivEmotion);
    }

    @Override
    public void onClick(View clickView) {
        // Both ids are checked separately; the counter is raised inside animateFloatingText before
        // the listener call, so onUrged always receives the total including this tap.
        if (clickView.getId() == ResResolver.getViewId("garrimex_iv_un_helpful")) {
            this.animateFloatingText(clickView, false);
            if (this.listener != null) {
                this.listener.onUrged(false, this.negativeCount);
            }
        }
        if (clickView.getId() == ResResolver.getViewId("garrimex_iv_helpful")) {
            this.animateFloatingText(clickView, true);
            if (this.listener != null) {
                this.listener.onUrged(true, this.positiveCount);
            }
        }
    }

    public void setOnTaskEventListener(ITaskEventListener listener) {
        this.listener = listener;
    }

    public void setupView(boolean showDisLikeOption, int popCount, int likeCount) {
        // With false nothing is hidden; the unhelpful row and anchor keep whatever visibility they
        // already have.
        if (showDisLikeOption) {
            this.findViewById(ResResolver.getViewId("garrimex_ll_unhelpful")).setVisibility(View.VISIBLE);
            this.findViewById(ResResolver.getViewId("garrimex_v_anchor")).setVisibility(View.VISIBLE);
        }
        // Only positive totals overwrite a counter, so zero or negative values leave the current
        // count and label unchanged; for example, setupView(true, 2, 0) shows "+2" on the
        // unhelpful side, and the next unhelpful tap reports 3.
        if (popCount > 0) {
            this.negativeCount = popCount;
            TextView tvHelpfulCount = this.findViewById(ResResolver.getViewId("garrimex_tv_unhelpful_count"));
            tvHelpfulCount.setText(String.format("+%s", popCount));
        }
        if (likeCount > 0) {
            this.positiveCount = likeCount;
            TextView tvHelpfulCount = this.findViewById(ResResolver.getViewId("garrimex_tv_helpful_count"));
            tvHelpfulCount.setText(String.format("+%s", likeCount));
        }
    }
}
