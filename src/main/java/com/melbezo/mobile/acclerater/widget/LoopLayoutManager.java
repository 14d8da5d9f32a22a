/*
 * A RecyclerView layout manager that places items in a single row or column and wraps positions
 * around, so scrolling never reaches an end. onLayoutChildren scraps all views and fills the
 * viewport from position 0, repeating positions modulo the item count. Each scroll call first adds
 * views beyond the leading edge, then shifts every child by the delta, then recycles children
 * pushed past the trailing edge, and reports the whole delta as consumed. Children are measured
 * with margins, placed edge to edge and anchored to the start padding on the cross axis.
 */
package com.melbezo.mobile.acclerater.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class LoopLayoutManager extends RecyclerView.LayoutManager {

  int orientation;

  public LoopLayoutManager(int orientation) {
    this.orientation=orientation;
  }

  private void fillHorizontal(RecyclerView.Recycler recycler, int dx){
    if (getChildCount() == 0) {
      return;
    }
    // A positive dx moves content toward the start edge, so new items are added after the last
    // child.
    if (dx > 0) {
      View lastView = getChildAt(getChildCount() - 1);
      int lastPos = getPosition(lastView);
      // Keeps adding items after the last child until, once shifted by dx, it reaches the end
      // padding edge. This runs before the offset, so space about to be exposed is already filled.
      while (lastView.getRight() - dx < (getWidth() - getPaddingRight())) {
        // Positions wrap forward; with 5 items, the one after position 4 is (4 + 1) % 5 = 0.
        int newPos = (lastPos + 1) % getItemCount();
        if (newPos < 0) {
          newPos = (getItemCount() + newPos);
        }
        View child = recycler.getViewForPosition(newPos);
        // Appending keeps child indices in on-screen order, which getChildAt(0), the last child
        // and recycleOffscreen rely on.
        addView(child);
        measureChildWithMargins(child, 0, 0);
        int left = lastView.getRight();
        int top = getPaddingTop();
        layoutDecorated(child, left, top, left + getDecoratedMeasuredWidth(child),top + getDecoratedMeasuredHeight(child));

        lastView = child;
        lastPos = newPos;
      }
    } else {
      View firstChild = getChildAt(0);
      int firstPos = getPosition(firstChild);
      //Fill Left
      while (firstChild.getLeft() - dx > getPaddingLeft()) {
        // Going back from position 0 with 5 items gives (0 − 1) % 5 = −1, which the next lines
        // turn into 4.
        int newPos = (firstPos - 1) % getItemCount();
        if (newPos < 0) {
          newPos = (getItemCount() + newPos);
        }
        View child = recycler.getViewForPosition(newPos);

        // Inserting at index 0 keeps the new, leftmost view first in child order.
        addView(child, 0);
        measureChildWithMargins(child, 0, 0);
        int right = firstChild.getLeft();
        int top = getPaddingTop();
        layoutDecorated(child, right - getDecoratedMeasuredWidth(child), top, right,
            top + getDecoratedMeasuredHeight(child));
        firstChild = child;
        firstPos = newPos;
      }
    }
  }

  private void fillVertical(RecyclerView.Recycler recycler, int dy){
    if (getChildCount() == 0) {
      return;
    }
    if (dy > 0) {
      View lastView = getChildAt(getChildCount() - 1);
      int lastPos = getPosition(lastView);
      while (lastView.getBottom() - dy < (getHeight() - getPaddingBottom())) {
        int newPos = (lastPos + 1) % getItemCount();
        if (newPos < 0) {
          newPos = (getItemCount() + newPos);
        }
        View child = recycler.getViewForPosition(newPos);

        addView(child);
        measureChildWithMargins(child, 0, 0);
        int left = getPaddingLeft();
        int top = lastView.getBottom();
        layoutDecorated(child, left, top, left + getDecoratedMeasuredWidth(child),
            top + getDecoratedMeasuredHeight(child));

        lastView = child;
        lastPos = newPos;
      }

    } else {
      View firstChild = getChildAt(0);
      int firstPos = getPosition(firstChild);
      //Fill Up
      while (firstChild.getTop() - dy > getPaddingTop()) {
        int newPos = (firstPos - 1) % getItemCount();
        if (newPos < 0) {
          newPos = (getItemCount() + newPos);
        }
        View child = recycler.getViewForPosition(newPos);

        addView(child, 0);
        measureChildWithMargins(child, 0, 0);
        // Pins the new view's left edge to the left padding, matching the forward vertical fill.
        int right = getPaddingLeft() + getDecoratedMeasuredWidth(child);
        int bottom = firstChild.getTop();
        layoutDecorated(child, right - getDecoratedMeasuredWidth(child), bottom - getDecoratedMeasuredHeight(child), right, bottom);

        firstChild = child;
        firstPos = newPos;
      }
    }
  }

  private void fillInitial(RecyclerView.Recycler recycler){
    if(orientation == RecyclerView.HORIZONTAL) {//fill Right
      int leftOffset = getPaddingLeft();
      int topOffset = getPaddingTop();
      // Keeps placing views while the next start offset has not passed the end edge, repeating
      // items if they do not fill the width. For example, with a width of 1000 and items 300 px
      // wide, views land at 0, 300, 600 and 900 for positions 0, 1, 2 and 0.
      for (int i = 0; leftOffset <= getWidth() - getPaddingRight(); i++) {
        View v = recycler.getViewForPosition(i % getItemCount());
        addView(v);
        measureChildWithMargins(v, 0, 0);
        layoutDecorated(v, leftOffset, topOffset,
                leftOffset + getDecoratedMeasuredWidth(v),
                topOffset + getDecoratedMeasuredHeight(v));
        leftOffset += getDecoratedMeasuredWidth(v);
      }
    }else {
      int topOffset = getPaddingTop();
      int leftOffset = getPaddingLeft();
      for (int i = 0; topOffset<=getHeight()-getPaddingBottom(); i++){
        View v = recycler.getViewForPosition(i%getItemCount());
        addView(v);
        measureChildWithMargins(v, 0, 0);
        layoutDecorated(v,leftOffset,topOffset,leftOffset+getDecoratedMeasuredWidth(v),topOffset + getDecoratedMeasuredHeight(v));
        topOffset += getDecoratedMeasuredHeight(v);
      }
    }
  }

  private void recycleOffscreen(boolean direction,RecyclerView.Recycler recycler){
    // Forward scrolling removes leading children whose far edge lies before the start padding and
    // stops at the first one that still reaches it.
    if(direction) {//scrolling forward: recycle children before the start edge
      for (int i = 0; ; i++) {
        View leftChild = getChildAt(i);
        if(orientation == RecyclerView.HORIZONTAL){
          // A null child means the index has run past the last child, which ends the loop.
          if (leftChild == null || leftChild.getRight() >= getPaddingLeft()) {
            break;
          }
        }else {
          if (leftChild == null || leftChild.getBottom() >= getPaddingTop()) {
            break;
          }

        }
        removeAndRecycleView(leftChild, recycler);
      }
    }else{
      // Backward scrolling walks from the last child, removing those whose near edge lies beyond
      // the end padding.
      for (int i = getChildCount()-1; ; i--) {
        View rightChild = getChildAt(i);
        if(orientation == RecyclerView.HORIZONTAL){
          if (rightChild == null || rightChild.getLeft() <= (getWidth() - getPaddingRight())) {
            break;
          }
        }else {
          if (rightChild == null || rightChild.getTop() <= (getHeight() - getPaddingBottom())) {
            break;
          }
        }
        removeAndRecycleView(rightChild, recycler);
      }
    }
  }


  @Override public boolean canScrollHorizontally() {
    return orientation == RecyclerView.HORIZONTAL;
  }

  @Override public boolean canScrollVertically() {
    return orientation == RecyclerView.VERTICAL;
  }

  @Override public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
    //Nothing to show for an empty data set
    if (getItemCount() <= 0) {
      removeAndRecycleAllViews(recycler);
      return;
    }
    // Pre-layout passes are skipped; the views are rebuilt only in the real layout pass.
    if (state.isPreLayout()) {
      return;
    }
    // Every real layout pass scraps all views and rebuilds them from position 0 at the start
    // padding.
    detachAndScrapAttachedViews(recycler);
    fillInitial(recycler);
  }

  @Override public boolean isAutoMeasureEnabled() {
    // Lets RecyclerView measure wrap_content sizes by running this layout.
    return true;
  }

  @Override public RecyclerView.LayoutParams generateDefaultLayoutParams() {
    return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
        RecyclerView.LayoutParams.WRAP_CONTENT);
  }

  @Override
  public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler,
                                  RecyclerView.State state) {
    // Filling before the offset means the space about to be exposed already holds views when the
    // children move.
    fillHorizontal(recycler, dx);
    offsetChildrenHorizontal(-dx);
    recycleOffscreen(dx > 0, recycler);
    // Returning the full dx tells RecyclerView the whole scroll was consumed, so it never reports
    // an edge.
    return dx;
  }
  @Override
  public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler,
                                RecyclerView.State state) {
    // Same fill-offset-recycle order as horizontal scrolling, along the y axis.
    fillVertical(recycler, dy);
    offsetChildrenVertical(-dy);
    recycleOffscreen(dy > 0, recycler);
    return dy;
  }
}
