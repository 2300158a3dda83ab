/*
 * Supplies a ListView to the pull container, with hidden text rows added as header and footer that
 * show the refresh and load-more messages while refreshing. Readiness is judged from the first or
 * last visible child's edge against the list padding, and onReset hides both rows.
 */
package hik.business.ga.common.widgets.pulltorefreshweight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import hik.business.ga.common.R;

/**
 * 可下拉刷新、上拉加载的ListView；刷新状态显示在列表的头（第0行）和尾.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    /**
     * Assigned in createRefreshableView during the base constructor; declared without an
     * initializer so that assignment is not overwritten afterwards.
     */
    private TextView header;

    private TextView footer;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        header = indicator(context);
        footer = indicator(context);
        // Added as non-selectable rows, so they take the first and last positions, and item click
        // positions count the header.
        listView.addHeaderView(header, null, false);
        listView.addFooterView(footer, null, false);
        return listView;
    }

    private static TextView indicator(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 12, 0, 12);
        // Stays hidden until onRefreshing shows it.
        view.setVisibility(View.GONE);
        return view;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        // An empty list is always ready; otherwise position 0, the header row, must be visible
        // with its top not above the top padding.
        return list.getChildCount() == 0
                || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        int count = list.getChildCount();
        // getCount includes header and footer, so the last position is the footer, which must be
        // visible with its bottom inside the bottom padding.
        return count == 0 || (list.getLastVisiblePosition() == list.getCount() - 1
                && list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getPaddingBottom());
    }

    @Override
    protected void onRefreshing(boolean start) {
        // The header shows the refresh text on pull-down and the footer the load-more text on
        // pull-up; onReset hides both.
        TextView view = start ? header : footer;
        view.setText(start ? R.string.pull_to_refresh_refreshing : R.string.pull_to_refresh_loading_more);
        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onReset() {
        header.setVisibility(View.GONE);
        footer.setVisibility(View.GONE);
    }

    @Override
    protected void setRefreshableEmptyView(View view) {
        // ListView then shows the empty view and hides itself while its adapter is empty.
        getRefreshableView().setEmptyView(view);
    }
}
