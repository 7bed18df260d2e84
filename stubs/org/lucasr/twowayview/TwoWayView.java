/*
 * Replacement for the TwoWayView library: a horizontal list that shows every view of its adapter
 * in a row that scrolls sideways. Only the members the app calls.
 */
package org.lucasr.twowayview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class TwoWayView extends HorizontalScrollView {

    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        int SCROLL_STATE_FLING = 2;

        void onScrollStateChanged(TwoWayView view, int scrollState);

        void onScroll(TwoWayView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    private final LinearLayout row;
    private ListAdapter adapter;
    private View emptyView;
    private int itemMargin;
    private int selector;
    private OnScrollListener onScrollListener;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public TwoWayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fill();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setItemMargin(int margin) {
        itemMargin = margin;
        fill();
    }

    public void setSelector(int resId) {
        selector = resId;
        fill();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        fill();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    private void fill() {
        row.removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int position = 0; position < count; position++) {
            // Every item is built at once without a convertView, unlike TwoWayView, which creates
            // and recycles only the visible ones.
            View child = adapter.getView(position, null, row);
            if (selector != 0) {
                // The selector becomes each item's background here, while TwoWayView draws it
                // behind the pressed or selected item instead.
                child.setBackgroundResource(selector);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.rightMargin = position < count - 1 ? itemMargin : 0;
            row.addView(child, params);
        }
        if (emptyView != null) {
            // Only the empty view is toggled, while AdapterView also hides the list itself while
            // it is empty.
            emptyView.setVisibility(count == 0 ? VISIBLE : GONE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (onScrollListener != null) {
            int action = event.getActionMasked();
            boolean ended = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
            // This never reports FLING and fires on every touch event, unlike TwoWayView.
            onScrollListener.onScrollStateChanged(this, ended ? OnScrollListener.SCROLL_STATE_IDLE
                    : OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        if (onScrollListener != null) {
            int first = 0;
            int visible = 0;
            for (int i = 0; i < row.getChildCount(); i++) {
                View child = row.getChildAt(i);
                if (child.getRight() <= left) {
                    first = i + 1;
                } else if (child.getLeft() < left + getWidth()) {
                    visible++;
                }
            }
            onScrollListener.onScroll(this, first, visible, row.getChildCount());
        }
    }
}
