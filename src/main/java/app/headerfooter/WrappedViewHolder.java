/*
 * Wraps an existing view as a RecyclerView holder, resetting its layout to full width and content
 * height.
 */
package app.headerfooter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class WrappedViewHolder extends RecyclerView.ViewHolder {
    public WrappedViewHolder(View itemView) {
        super(itemView);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        // getTag on the view then returns this holder.
        itemView.setTag(this);
    }
}
