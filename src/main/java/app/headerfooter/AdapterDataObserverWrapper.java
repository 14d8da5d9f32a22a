/*
 * Relays change notifications from an inner RecyclerView adapter to the HeaderFooterAdapter that
 * wraps it, shifting each inner position past the headers so the outer list updates the right
 * rows.
 */
package app.headerfooter;

import androidx.recyclerview.widget.RecyclerView;

public class AdapterDataObserverWrapper extends RecyclerView.AdapterDataObserver {

    /**
     * The outer adapter is asked for its current header count on every callback, so header changes
     * need no re-registration.
     */
    private HeaderFooterAdapter adapter;

    public AdapterDataObserverWrapper(HeaderFooterAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        // A full change carries no positions, so it is forwarded without any shift.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        super.onItemRangeChanged(positionStart, itemCount);
        adapter.notifyItemRangeChanged(positionStart + adapter.getHeaderCount(), itemCount);
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        super.onItemRangeInserted(positionStart, itemCount);
        // With two headers, an insert of three items at inner position 0 becomes an insert at
        // outer positions 2 to 4.
        adapter.notifyItemRangeInserted(positionStart + adapter.getHeaderCount(), itemCount);
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        super.onItemRangeMoved(fromPosition, toPosition, itemCount);
        // A move is forwarded as a move from the shifted source position to the shifted
        // destination position.
        adapter.notifyItemMoved(fromPosition + adapter.getHeaderCount(), toPosition + adapter.getHeaderCount());
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        super.onItemRangeRemoved(positionStart, itemCount);
        adapter.notifyItemRangeRemoved(positionStart + adapter.getHeaderCount(), itemCount);
    }
}
