/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served): a RecyclerView adapter that binds each
 * item of its data to a row of one layout through convert(), with a header, a footer, an empty view,
 * item and item-child clicks and load-more, in the forms the app calls.
 */
package com.chad.library.adapter.base;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    private static final int ITEM = 0, HEADER = 1, FOOTER = 2, EMPTY = 3, LOADING = 4;

    protected Context mContext;
    private final int layoutResId;
    private final List<T> data = new ArrayList<>();
    private View headerView, footerView, emptyView;
    private OnItemClickListener onItemClickListener;
    OnItemChildClickListener onItemChildClickListener;
    private RequestLoadMoreListener loadMoreListener;
    private boolean loadMoreEnable, loading;

    public BaseQuickAdapter(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return data;
    }

    public T getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    /**
     * Copies the items into its own list, unlike the library, which keeps the list it is given (or
     * a new one for null) as its data, so later changes to that list show up there.
     */
    public void setNewData(List<T> newData) {
        data.clear();
        if (newData != null) {
            data.addAll(newData);
        }
        loading = false;
        loadMoreEnable = loadMoreListener != null;
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> newData) {
        data.addAll(newData);
        notifyDataSetChanged();
    }

    public void setHeaderView(View header) {
        headerView = header;
        notifyDataSetChanged();
    }

    public void setFooterView(View footer) {
        footerView = footer;
        notifyDataSetChanged();
    }

    public View getEmptyView() {
        return emptyView;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        notifyDataSetChanged();
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }

    /** Asks the listener for the next page when the list's last row comes into view. */
    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        // The RecyclerView is ignored here; the library attaches itself to it when it has none.
        loadMoreListener = listener;
        loadMoreEnable = true;
    }

    /** Turns load-more off while all rows fit on the screen. */
    public void disableLoadMoreIfNotFullPage(final RecyclerView recyclerView) {
        setEnableLoadMore(false);
        recyclerView.post(() -> {
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (manager.findFirstCompletelyVisibleItemPosition() > 0
                    || manager.findLastCompletelyVisibleItemPosition() + 1 < getItemCount()) {
                setEnableLoadMore(true);
            }
        });
    }

    /** The page asked for has come. */
    public void loadMoreComplete() {
        loading = false;
        notifyDataSetChanged();
    }

    /** There are no more pages. */
    public void loadMoreEnd() {
        // Removes the load-more row, unlike the library, which by default keeps that row and shows
        // an end-of-list view in it.
        loading = false;
        setEnableLoadMore(false);
    }

    private void setEnableLoadMore(boolean enable) {
        loadMoreEnable = enable && loadMoreListener != null;
        notifyDataSetChanged();
    }

    private boolean showsEmpty() {
        return data.isEmpty() && emptyView != null;
    }

    int headerCount() {
        return headerView == null || showsEmpty() ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        if (showsEmpty()) {
            return 1;
        }
        int loadMore = loadMoreEnable && !data.isEmpty() ? 1 : 0;
        return headerCount() + data.size() + (footerView == null ? 0 : 1) + loadMore;
    }

    @Override
    public int getItemViewType(int position) {
        if (showsEmpty()) {
            return EMPTY;
        }
        int item = position - headerCount();
        if (item < 0) {
            return HEADER;
        }
        if (item < data.size()) {
            return ITEM;
        }
        return item == data.size() && footerView != null ? FOOTER : LOADING;
    }

    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view;
        if (viewType == ITEM) {
            view = LayoutInflater.from(mContext).inflate(layoutResId, parent, false);
        } else {
            view = viewType == HEADER ? headerView : viewType == FOOTER ? footerView
                    : viewType == EMPTY ? emptyView : new ProgressBar(mContext);
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
        // Always a plain BaseViewHolder in this stub, while the library creates the adapter's own
        // holder class K by reflection; K here is only a cast.
        final K holder = (K) new BaseViewHolder(view);
        holder.adapter = this;
        if (viewType == ITEM) {
            view.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(this, v, holder.getLayoutPosition() - headerCount());
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == ITEM) {
            convert(holder, data.get(position - headerCount()));
        } else if (viewType == LOADING && !loading) {
            loading = true;
            holder.itemView.post(loadMoreListener::onLoadMoreRequested);
        }
    }
}
