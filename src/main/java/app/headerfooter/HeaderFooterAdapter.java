/*
 * Wraps an inner RecyclerView adapter and shows caller-built header views before its items and
 * footer views after them. Positions fall into three bands, headers, inner items and footers, and
 * each band has its own view type range near Integer.MIN_VALUE so onCreateViewHolder can tell the
 * band from the type alone. Inner changes arrive through AdapterDataObserverWrapper, shifted by
 * the header count.
 */
package app.headerfooter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Cloneable {

    private RecyclerView.Adapter innerAdapter;

    //Múltiples headers y footers
    private List<View> headers = new ArrayList<>();
    private List<View> footers = new ArrayList<>();

    /**
     * Registered on the inner adapter by setInnerAdapter and unregistered from any adapter it
     * replaces, so only the current inner adapter drives notifications.
     */
    private RecyclerView.AdapterDataObserver dataObserver = new AdapterDataObserverWrapper(this);

    //Índices para saber que ViewHolders provienen del adaptador interno
    //y a cual puntualmente
    private Map<Class, Integer> viewTypeOffsets;

    public HeaderFooterAdapter(RecyclerView.Adapter innerAdapter) {
        this(innerAdapter, null, null);
    }

    public HeaderFooterAdapter(RecyclerView.Adapter innerAdapter,
                               List<View> headers,
                               List<View> footers) {

        if (headers != null && headers.size() > 0) {
            this.headers.addAll(headers);
        }

        if (footers != null && footers.size() > 0) {
            this.footers.addAll(footers);
        }

        if (viewTypeOffsets == null) {
            viewTypeOffsets = new HashMap<Class, Integer>();
        }

        setInnerAdapter(innerAdapter);
    }

    private int getInnerViewTypeOffset() {
        // Inner view types are this per-class base plus the inner adapter's own type.
        return viewTypeOffsets.get(innerAdapter.getClass());
    }

    /**
     * Called only for a class not yet in the map, so a class keeps the offset it was first given.
     */
    private void registerViewTypeOffset(Class classz) {
        // inner view types start at Integer.MIN_VALUE + 2000, 100 apart per adapter class
        viewTypeOffsets.put(classz, viewTypeOffsets.size() * 100 - 2147481648);
    }

    private void setInnerAdapter(RecyclerView.Adapter innerAdapter) {
        // A null inner adapter leaves the previous one, and its observer registration, in place.
        if (innerAdapter == null) {
            return;
        }

        if (this.innerAdapter != null) {
            this.innerAdapter.unregisterAdapterDataObserver(dataObserver);
        }

        this.innerAdapter = innerAdapter;
        Class classz = innerAdapter.getClass();

        if (!viewTypeOffsets.containsKey(classz)) {
            registerViewTypeOffset(classz);
        }

        this.innerAdapter.registerAdapterDataObserver(dataObserver);
    }

    public boolean insertFooter(int position, View footer) {
        // Null and already present footers are rejected with false; position goes to List.add, so
        // it must lie between 0 and the footer count.
        if (footer != null && !footers.contains(footer)) {
            footers.add(position, footer);

            // With 1 header, 5 inner items and insertion at footer index 0, row 6 is reported as
            // inserted.
            notifyItemInserted(getHeaderCount() + getInnerItemCount() + position);

            return true;
        }

        return false;
    }

    public boolean addFooter(View footer) {
        return insertFooter(getFooterCount(), footer);
    }


    @Override
    protected Object clone() throws CloneNotSupportedException {
        // The copy registers its own observer on the same inner adapter and shares, rather than
        // copies, this instance's header and footer lists, so edits to either list show in both.
        HeaderFooterAdapter copy = new HeaderFooterAdapter(getInnerAdapter());
        copy.headers = this.headers;
        copy.footers = this.footers;

        return copy;
    }

    public RecyclerView.Adapter getInnerAdapter() {
        return innerAdapter;
    }

    public int getInnerItemCount() {
        return innerAdapter.getItemCount();
    }

    public int getFooterCount() {
        return footers != null ? footers.size() : 0;
    }

    public List<View> getFooters() {
        return footers;
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getInnerItemCount() + getFooterCount();
    }

    @Override
    public int getItemViewType(int position) {
        //Lógica para sumar los diferentes tipos de multiview
        //con sus diferentes headers y footers
        //Footer view types start at Integer.MIN_VALUE + 1000
        if (getInnerItemCount() > 0) {
            if (position < getHeaderCount()) {
                // Header types are MIN_VALUE plus the header index, e.g. header 1 gets MIN_VALUE +
                // 1.
                return position + Integer.MIN_VALUE;
            } else if (position < getHeaderCount() + getInnerItemCount()) {
                return getInnerViewTypeOffset() + innerAdapter.getItemViewType(position - getHeaderCount());
            } else {
                // With 2 headers and 3 inner items, position 6 is footer 1 and gets MIN_VALUE +
                // 1001.
                return position - 2147482648 - getHeaderCount() -  getInnerItemCount();
            }
        } else {
            // With no inner items, every position past the headers is a footer, indexed from the
            // end of the headers.
            if (getHeaderCount() > 0 && position < getHeaderCount()) {
                return position + Integer.MIN_VALUE;
            } else {
                return position - 2147482648 - getHeaderCount();
            }
        }
    }

    public int getHeaderCount() {
        return headers != null ? headers.size() : 0;
    }

    public List<View> getHeaders() {
        return headers;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int offsetPosition = getHeaderCount();

        // Only inner positions are bound, shifted back by the header count; header and footer
        // views keep whatever content the caller gave them.
        if (position >= offsetPosition && position < offsetPosition + getInnerItemCount()) {
            innerAdapter.onBindViewHolder(holder, position - offsetPosition);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Determina el viewType, para saber si es un header o footer
        if (viewType < getHeaderCount() + Integer.MIN_VALUE) {
            // Adding MIN_VALUE again wraps around in int arithmetic, so a header type MIN_VALUE +
            // 1 yields index 1.
            int headerPosition = viewType + Integer.MIN_VALUE;

            View headerView = headers.get(headerPosition);

            WrappedViewHolder vh = new WrappedViewHolder(headerView);

            return vh;
        }  else if (((getInnerItemCount() > 0 && viewType <  getInnerItemCount() - 2147482648) ||
                viewType <= getFooterCount() - 2147482648) &&
                        viewType + 2147482648 < footers.size()) {
            // Adding back the footer base turns MIN_VALUE + 1001 into index 1; the condition above
            // only admits types whose index is below the footer list size, others fall through to
            // the inner adapter.
            int footerPosition = viewType + 2147482648;

            View footerView = footers.get(footerPosition);

            WrappedViewHolder vh = new WrappedViewHolder(footerView);

            return vh;
        }

        //Devuelve el VH del adaptador interno
        viewType = viewType - getInnerViewTypeOffset();

        // The inner adapter receives the type it originally returned, with the class base removed
        // again.
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    public boolean isHeaderOrFooterPosition(int position) {
        return position < getHeaderCount() || position >= getHeaderCount() + getInnerItemCount();
    }

    public boolean removeFooter(View view) {
        boolean remove = false;
        boolean modified = footers.contains(view);
        // The index is taken before removal so the notified position is where the footer was.
        int index = footers.indexOf(view);

        if (index > -1) {
            remove = footers.remove(view);
        }

        if (remove) {
            // With 1 header and 4 inner items, removing footer 0 reports row 5 as removed.
            notifyItemRemoved(index + getHeaderCount() + getInnerItemCount());
        }

        return remove;
    }

}
