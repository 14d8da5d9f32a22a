/*
 * Shows a paged list of tasks in a RecyclerView, where a null list entry stands for a loading-more
 * row. onLoadMore appends that null placeholder, and updateStatusCount appends a fetched page and
 * redraws everything. getItemViewType picks the loading layout for null entries and the task
 * layout otherwise. Tapping a task posts a page change carrying its task code through the
 * EventBus, clears its unread flag and rebinds that row.
 */
package net.garrimex.ui.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.core.util.bus.EventBus;
import net.garrimex.data.event.PageHoppingEvent;
import net.garrimex.data.model.task.TaskEntity;
import net.garrimex.utils.DateFormatUtil;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

import rt.Theme;

public class TaskListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null entries are placeholders, not missing data. The list is public and returned by
     * getTaskList, so callers who change it directly must notify the adapter themselves.
     */
    public List<TaskEntity> mTaskList;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    public TaskListAdapter() {
        this.mTaskList = new ArrayList<>();
    }

    public List<TaskEntity> getTaskList() {
        return mTaskList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than VIEW_TYPE_ITEM gets the loading layout.
        if (viewType == VIEW_TYPE_ITEM) {
            @SuppressLint("InflateParams")
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    ResResolver.getLayoutId("garrimex_ada_task_list"), parent, false);
            return new TaskViewHolder(view);
        } else {
            @SuppressLint("InflateParams")
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    ResResolver.getLayoutId("garrimex_ada_loading_more"), parent, false);
            return new LoadingViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TaskViewHolder) {
            populateItemRows((TaskViewHolder) holder, position);
        } else if (holder instanceof LoadingViewHolder) {
            showLoadingView((LoadingViewHolder) holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return mTaskList == null ? 0 : mTaskList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry means loading; with a null list every position reports VIEW_TYPE_ITEM,
        // though getItemCount then gives 0.
        return mTaskList != null && mTaskList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    private void showLoadingView(LoadingViewHolder viewHolder, int position) {
    }

    private void populateItemRows(TaskViewHolder holder, int position) {
        final TaskEntity taskEntity = mTaskList.get(position);
        // Guards against a placeholder entry bound as a task row.
        if (taskEntity == null) {
            return;
        }
        holder.vUnreadStatus.setBackground(Styles.getDrawable(Color.parseColor("#FF4747"), 999));
        // The unread marker is visible only while isUnRead is true, and is otherwise removed from
        // the layout with GONE.
        holder.vUnreadStatus.setVisibility(taskEntity.isUnRead() ? View.VISIBLE : View.GONE);
        Styles.reRenderTextView(holder.tvName, taskEntity.getTitle());
        Styles.reRenderTextView(holder.tvTime, DateFormatUtil.dateFormat(taskEntity.getCreateTime(), null), Styles.getColor(Theme.Colors.textColor), true, 13);
        Styles.reRenderTextView(holder.tvStatus, taskEntity.getStatus());
        holder.itemView.setBackground(getBackgroundDrawable());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("task_code", taskEntity.getTaskCode());
                // Page id 1010 carries task_code in the bundle. Unread is cleared after posting,
                // and the row at the bound position rebinds so its marker is hidden.
                EventBus.getDefault().post(new PageHoppingEvent(1010, bundle));
                taskEntity.setUnRead(false);
                notifyItemChanged(position);
            }
        });
    }

    public void onLoadMore() {
        // Adding null makes the new last row a loading row through getItemViewType.
        mTaskList.add(null);
        notifyItemInserted(mTaskList.size() - 1);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void updateStatusCount(List<TaskEntity> data) {
        // New tasks are appended after the existing entries, and the whole list is redrawn rather
        // than only the new range.
        this.mTaskList.addAll(data);
        notifyDataSetChanged();
    }

    private static Drawable getBackgroundDrawable() {
        // Shared by task rows and loading rows, so both use the theme primary colour at the theme
        // alpha.
        return Styles.getDrawable(Styles.getColorWithAlpha(Theme.Colors.primary, Theme.Colors.alpha), 0);
    }

    private static class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setBackground(getBackgroundDrawable());
            progressBar = itemView.findViewById(ResResolver.getViewId("garrimex_progress_bar"));
        }
    }

    private static class TaskViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        View vUnreadStatus;
        TextView tvName;
        TextView tvTime;
        TextView tvStatus;

        /**
         * Views are looked up once per holder by resource name through ResResolver and reused on
         * each bind.
         */
        public TaskViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            vUnreadStatus = itemView.findViewById(ResResolver.getViewId("garrimex_v_unread_status"));
            tvName = itemView.findViewById(ResResolver.getViewId("garrimex_tv_name"));
            tvTime = itemView.findViewById(ResResolver.getViewId("garrimex_tv_time"));
            tvStatus = itemView.findViewById(ResResolver.getViewId("garrimex_tv_status"));
        }
    }
}
