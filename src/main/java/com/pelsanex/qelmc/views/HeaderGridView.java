package com.pelsanex.qelmc.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with header rows above the items. Each header fills a whole row: it sits in the
 * row's first cell, stretched to the grid's width, and the other cells of that row are empty.
 * Header rows are not items: getItemAtPosition gives null for them.
 */
public class HeaderGridView extends GridView {

    private final List<View> headerContainers = new ArrayList<>();

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Adds a header row below the ones already added.
     */
    public void addHeaderView(View view) {
        FrameLayout container = new FullWidthLayout(getContext());
        container.addView(view);
        headerContainers.add(container);

        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewGridAdapter) {
            ((HeaderViewGridAdapter) adapter).notifyDataSetChanged();
        }
    }

    /**
     * The given adapter is wrapped in a HeaderViewGridAdapter, which getAdapter then returns.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter != null) {
            HeaderViewGridAdapter wrapper = new HeaderViewGridAdapter(headerContainers, adapter);
            int numColumns = getNumColumns();
            if (numColumns > 0) {
                wrapper.setNumColumns(numColumns);
            }
            super.setAdapter(wrapper);
        } else {
            super.setAdapter(null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With auto_fit columns the count is known only once measured.
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewGridAdapter) {
            ((HeaderViewGridAdapter) adapter).setNumColumns(getNumColumns());
        }
    }

    /**
     * Holds a header and measures it at the grid's full inner width rather than a column's.
     */
    private class FullWidthLayout extends FrameLayout {

        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * An empty cell beside a header, as high as that header so the next row starts below it
     * (a grid row ends at the bottom of its last cell).
     */
    private static class Placeholder extends View {

        private View header;

        Placeholder(Context context) {
            super(context);
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
        }
    }

    /**
     * The adapter a HeaderGridView shows: numColumns cells per header (the header, then
     * placeholders), then the wrapped adapter's items.
     */
    public static class HeaderViewGridAdapter extends BaseAdapter implements WrapperListAdapter {

        private final List<View> headers;
        private final ListAdapter adapter;
        private int numColumns = 1;

        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        HeaderViewGridAdapter(List<View> headers, ListAdapter adapter) {
            this.headers = headers;
            this.adapter = adapter;
            adapter.registerDataSetObserver(observer);
        }

        void setNumColumns(int numColumns) {
            if (numColumns > 0 && numColumns != this.numColumns) {
                this.numColumns = numColumns;
                notifyDataSetChanged();
            }
        }

        private int headerCells() {
            return headers.size() * numColumns;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public int getCount() {
            return headerCells() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headerCells() ? null : adapter.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : adapter.getItemId(position - headerCells());
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < headerCells()) {
                View header = headers.get(position / numColumns);
                if (position % numColumns == 0) {
                    return header;
                }
                Placeholder placeholder = convertView instanceof Placeholder ? (Placeholder) convertView : new Placeholder(parent.getContext());
                placeholder.header = header;
                return placeholder;
            }
            return adapter.getView(position - headerCells(), convertView, parent);
        }

        /**
         * Headers are never recycled; placeholders have a type of their own after the wrapped
         * adapter's types.
         */
        @Override
        public int getItemViewType(int position) {
            if (position < headerCells()) {
                return position % numColumns == 0 ? ITEM_VIEW_TYPE_HEADER_OR_FOOTER : adapter.getViewTypeCount();
            }
            return adapter.getItemViewType(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount() + 1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return headers.isEmpty() && adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= headerCells() && adapter.isEnabled(position - headerCells());
        }
    }
}
