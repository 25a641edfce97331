// Small working replacement of BRVAH 2.x's BaseQuickAdapter: a RecyclerView.Adapter with a header, an empty view
// and item/child click listeners; positions given to callers exclude the header.
package com.chad.library.adapter.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    private static final int HEADER_VIEW = 0x10000111;
    private static final int EMPTY_VIEW = 0x10000555;

    private final int layoutResId;
    private List<T> data;
    private LinearLayout headerLayout;
    private FrameLayout emptyLayout;
    private boolean headerAndEmpty;
    private RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;
    private OnItemChildClickListener onItemChildClickListener;

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    protected abstract void convert(K helper, T item);

    public void bindToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setAdapter(this);
    }

    protected RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setHeaderAndEmpty(boolean isHeadAndEmpty) {
        headerAndEmpty = isHeadAndEmpty;
    }

    public void setHeaderView(View header) {
        if (headerLayout == null) {
            headerLayout = new LinearLayout(header.getContext());
            headerLayout.setOrientation(LinearLayout.VERTICAL);
            headerLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        headerLayout.removeAllViews();
        headerLayout.addView(header);
        notifyDataSetChanged();
    }

    public int getHeaderLayoutCount() {
        return headerLayout == null || headerLayout.getChildCount() == 0 ? 0 : 1;
    }

    public void setEmptyView(int layoutResId, ViewGroup viewGroup) {
        setEmptyView(LayoutInflater.from(viewGroup.getContext()).inflate(layoutResId, viewGroup, false));
    }

    public void setEmptyView(View emptyView) {
        if (emptyLayout == null) {
            emptyLayout = new FrameLayout(emptyView.getContext());
        }
        ViewGroup.LayoutParams params = emptyView.getLayoutParams();
        int height = params == null ? ViewGroup.LayoutParams.MATCH_PARENT : params.height;
        // Here the width is always MATCH_PARENT and the height is re-read on every call, while
        // BRVAH copies width and height only when it first creates the frame.
        emptyLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        emptyLayout.removeAllViews();
        emptyLayout.addView(emptyView);
        notifyDataSetChanged();
    }

    private boolean showsEmptyView() {
        return emptyLayout != null && data.isEmpty();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }

    public OnItemChildClickListener getOnItemChildClickListener() {
        return onItemChildClickListener;
    }

    public List<T> getData() {
        return data;
    }

    public T getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public void setNewData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public void replaceData(Collection<? extends T> data) {
        if (data != this.data) {
            this.data.clear();
            this.data.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void addData(T item) {
        data.add(item);
        if (data.size() == 1 && emptyLayout != null) notifyDataSetChanged();
        else notifyItemInserted(data.size() - 1 + getHeaderLayoutCount());
    }

    public void remove(int position) {
        data.remove(position);
        if (showsEmptyView()) {
            notifyDataSetChanged();
        } else {
            int internalPosition = position + getHeaderLayoutCount();
            notifyItemRemoved(internalPosition);
            notifyItemRangeChanged(internalPosition, data.size() - position);
        }
    }

    @Override
    public int getItemCount() {
        if (showsEmptyView()) return headerAndEmpty ? getHeaderLayoutCount() + 1 : 1;
        return getHeaderLayoutCount() + data.size();
    }

    @Override
    public int getItemViewType(int position) {
        int headers = getHeaderLayoutCount();
        if (showsEmptyView()) return headerAndEmpty && headers == 1 && position == 0 ? HEADER_VIEW : EMPTY_VIEW;
        if (position < headers) return HEADER_VIEW;
        return getDefItemViewType(position - headers);
    }

    protected int getDefItemViewType(int position) {
        return 0;
    }

    protected int getItemLayoutId(int viewType) {
        return layoutResId;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER_VIEW || viewType == EMPTY_VIEW) {
            View view = viewType == HEADER_VIEW ? headerLayout : emptyLayout;
            ViewParent oldParent = view.getParent();
            if (oldParent instanceof ViewGroup) ((ViewGroup) oldParent).removeView(view);
            // Every holder is a plain BaseViewHolder cast to K here, so a K subclass fails with
            // ClassCastException; BRVAH builds the K subclass by reflection.
            return (K) new BaseViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(viewType), parent, false);
        final BaseViewHolder holder = new BaseViewHolder(view);
        holder.setAdapter(this);
        view.setOnClickListener(v -> {
            int position = holder.getAdapterPosition() - getHeaderLayoutCount();
            if (onItemClickListener != null && position >= 0) onItemClickListener.onItemClick(this, v, position);
        });
        return (K) holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int type = holder.getItemViewType();
        if (type == HEADER_VIEW || type == EMPTY_VIEW) return;
        convert(holder, data.get(position - getHeaderLayoutCount()));
    }
}
