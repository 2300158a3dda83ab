/*
 * A vertical container that hosts a subclass-created scrollable view and turns a vertical drag
 * into a refresh request. On release it compares the travel since touch down with a threshold: a
 * downward drag while the subclass reports being at the top starts a pull-down refresh, an upward
 * drag at the bottom starts a load-more, as the mode allows. Only one refresh runs at a time:
 * startRefresh sets the flag, has the subclass show its indicator and calls the listener, and the
 * caller must call onRefreshComplete to clear the flag and reset the indicator before another can
 * start.
 */
package hik.business.ga.common.widgets.pulltorefreshweight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 可下拉刷新、上拉加载的容器：在顶部向下拖过阈值为下拉刷新，在底部向上拖过阈值为上拉加载.
 *
 * @param <T> 可刷新的视图
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** 可用的拉动方向. */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /** 下拉刷新与上拉加载的监听. */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;

    private final FrameLayout container;

    /**
     * Four times the system touch slop, so small moves while scrolling do not trigger a refresh;
     * with a 16px slop the drag must exceed 64px.
     */
    private final int pullThreshold;

    /**
     * By default only pull-down refresh is allowed; load-more needs PULL_FROM_END or BOTH.
     */
    private Mode mode = Mode.PULL_FROM_START;

    private OnRefreshListener2<T> listener;

    private boolean refreshing = false;

    private View emptyView;

    /**
     * Y of the last touch down, used on release to measure the drag.
     */
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        container = new FrameLayout(context);
        // The container stacks the refreshable view and any empty view in the same area.
        addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Called from the base constructor, before the subclass's field initializers and
        // constructor body run; fields set here keep their values only if declared without
        // initializers.
        refreshableView = createRefreshableView(context, attrs);
        container.addView(refreshableView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pullThreshold = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** 是否已在顶部，可以下拉. */
    protected abstract boolean isReadyForPullStart();

    /** 是否已在底部，可以上拉. */
    protected abstract boolean isReadyForPullEnd();

    /** 显示刷新状态：start为下拉刷新，否则为上拉加载. */
    protected abstract void onRefreshing(boolean start);

    /** 刷新结束，恢复显示. */
    protected abstract void onReset();

    /** 设置空数据时显示的视图（放到列表的位置上），null去掉. */
    protected abstract void setRefreshableEmptyView(View view);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setEmptyView(View view) {
        // The previous empty view leaves the container, so at most one is stacked over the list.
        if (emptyView != null) {
            container.removeView(emptyView);
        }
        emptyView = view;
        if (view != null) {
            // A view can have only one parent, so it is detached first; addView would throw
            // otherwise.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The subclass links the view to its list as well; null removes the link.
        setRefreshableEmptyView(view);
    }

    /** 以下拉刷新的方式开始刷新. */
    public void setRefreshing() {
        // Runs the same path as a pull-down, listener call included, and does nothing while
        // already refreshing.
        startRefresh(true);
    }

    public void onRefreshComplete() {
        refreshing = false;
        onReset();
    }

    private void startRefresh(boolean start) {
        // Drags during a refresh are ignored until onRefreshComplete clears the flag.
        if (refreshing) {
            return;
        }
        refreshing = true;
        onRefreshing(start);
        if (listener != null) {
            if (start) {
                listener.onPullDownToRefresh(this);
            } else {
                listener.onPullUpToRefresh(this);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // getAction is compared unmasked, so events of a second finger match neither branch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Positive dy means the finger moved down: dragging from y=100 to y=200 gives 100, a
            // pull-down if above the threshold.
            float dy = event.getY() - downY;
            // Readiness is checked at release, so a list that reached its top during this same
            // drag can trigger too.
            if (dy > pullThreshold && mode.allowsStart() && isReadyForPullStart()) {
                startRefresh(true);
            } else if (-dy > pullThreshold && mode.allowsEnd() && isReadyForPullEnd()) {
                startRefresh(false);
            }
        }
        // Events always go on to the children, so the list scrolls normally; the refresh check
        // only observes.
        return super.dispatchTouchEvent(event);
    }
}
