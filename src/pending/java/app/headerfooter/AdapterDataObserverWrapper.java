package app.headerfooter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Inner-adapter positions are shifted by the header count before being forwarded. Example: with 2
 * headers, inner position 0 becomes outer position 2.
 */
public class AdapterDataObserverWrapper extends RecyclerView.AdapterDataObserver {

    private HeaderFooterAdapter adapter;

    public AdapterDataObserverWrapper(HeaderFooterAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void a() {
        super.a();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void b(int positionStart, int itemCount) {
        super.b(positionStart, itemCount);
        adapter.notifyItemRangeChanged(positionStart + adapter.getHeaderCount(), itemCount);
    }

    @Override
    public void d(int positionStart, int itemCount) {
        super.d(positionStart, itemCount);
        adapter.notifyItemRangeInserted(positionStart + adapter.getHeaderCount(), itemCount);
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        super.onItemRangeMoved(fromPosition, toPosition, itemCount);
        // A move is forwarded as a range change starting at the shifted source position, not as a
        // move.
        adapter.notifyItemRangeChanged(fromPosition + adapter.getHeaderCount(), itemCount + adapter.getHeaderCount() + toPosition);
    }

    @Override
    public void f(int positionStart, int itemCount) {
        super.f(positionStart, itemCount);
        adapter.notifyItemRangeRemoved(positionStart + adapter.getHeaderCount(), itemCount);
    }
}
