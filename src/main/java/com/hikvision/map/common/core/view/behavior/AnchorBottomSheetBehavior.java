/*
 * A CoordinatorLayout behavior that positions a sheet by its top edge: topOf maps each state to a
 * top offset, applied on every layout and on setState. Touch events pass through track, which
 * starts a drag only after a vertical move beyond touch slop that began on the sheet. onTouchEvent
 * then moves the sheet with the finger, clamped between expanded and collapsed. On release it
 * snaps to the nearest of those two and the anchor, reporting through the callback. mState,
 * mParentHeight and the weak view reference are shared by all these paths.
 */
package com.hikvision.map.common.core.view.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * 底部面板：收起（4，只露出peekHeight）、停在锚点（6，父布局高度乘anchorOffset处）、移出（7）、展开（3）.
 * 手指上下拖动面板时跟随，松手停在最近的展开、锚点或收起位置；展开后列表仍可滚动.
 */
public class AnchorBottomSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;
    public static final int STATE_ANCHOR_POINT = 6;
    public static final int STATE_HIDDEN = 7;

    /** 状态与位置的变化. */
    public abstract static class AnchorSheetCallback {
        public abstract void onStateChanged(View bottomSheet, int newState);

        public abstract void onSlide(View bottomSheet, float slideOffset);
    }

    private int mState = STATE_COLLAPSED;

    /**
     * Defaults to 0. Until it is set, the collapsed top equals the parent height and the sheet
     * sits fully below it.
     */
    private int mPeekHeight;

    private float mAnchorOffset = 0.5f;

    private boolean mHideable = true;

    private AnchorSheetCallback mCallback;

    /**
     * Weak, so the behavior does not keep the sheet alive. It is null until the first layout, and
     * setState cannot move the view before then.
     */
    private WeakReference<V> mViewRef;

    private int mParentHeight;

    /** 按下点在面板上 */
    private boolean mTracking;

    private boolean mDragging;

    private float mDownY;

    private int mDownTop;

    public AnchorBottomSheetBehavior() {
    }

    public AnchorBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> AnchorBottomSheetBehavior<V> from(V view) {
        // Throws ClassCastException if the view's layout params are not
        // CoordinatorLayout.LayoutParams. Returns null when no behavior is set.
        return (AnchorBottomSheetBehavior<V>) ((CoordinatorLayout.LayoutParams) view.getLayoutParams()).getBehavior();
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        // The parent lays the child out first, and the offset below then moves it from there. The
        // offset is reapplied on every layout, so the state's position survives relayouts.
        parent.onLayoutChild(child, layoutDirection);
        mParentHeight = parent.getHeight();
        mViewRef = new WeakReference<>(child);
        ViewCompat.offsetTopAndBottom(child, topOf(mState) - child.getTop());
        return true;
    }

    /** 面板在某状态时的顶边 */
    private int topOf(int state) {
        switch (state) {
            case STATE_EXPANDED:
                return 0;
            case STATE_ANCHOR_POINT:
                // For a parent 1000 px high and an offset of 0.5, the top is 500.
                return (int) (mParentHeight * mAnchorOffset);
            case STATE_HIDDEN:
                return mParentHeight;
            default:
                // Collapsed and any unlisted value land here. With a peek of 200 in a 1000 px
                // parent, the top is 800.
                return mParentHeight - mPeekHeight;
        }
    }

    public void setHideable(boolean hideable) {
        mHideable = hideable;
    }

    public void setPeekHeight(int peekHeight) {
        mPeekHeight = peekHeight;
    }

    public void setAnchorOffset(float anchorOffset) {
        mAnchorOffset = anchorOffset;
    }

    public void setAnchorSheetCallback(AnchorSheetCallback callback) {
        mCallback = callback;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        // The state is stored even before layout, and onLayoutChild applies it later.
        mState = state;
        V view = mViewRef == null ? null : mViewRef.get();
        if (view == null) {
            return;
        }
        ViewCompat.offsetTopAndBottom(view, topOf(state) - view.getTop());
        if (mCallback != null) {
            // onSlide fires before onStateChanged, and the view has already moved by then.
            mCallback.onSlide(view, slideOffset(view));
            mCallback.onStateChanged(view, state);
        }
    }

    /** 面板露出的比例 */
    private float slideOffset(View view) {
        // Top 0 gives 1, top 500 of 1000 gives 0.5 and hidden gives 0. A parent height of 0 before
        // layout yields 0 instead of dividing by zero.
        return mParentHeight == 0 ? 0 : 1f - (float) view.getTop() / mParentHeight;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent ev) {
        // Returns true once a drag starts, so the parent takes the remaining events away from the
        // sheet's children.
        return track(parent, child, ev);
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent ev) {
        // Read before track because track clears mDragging on ACTION_UP. The saved value still
        // drives the snap below.
        boolean dragging = mDragging;
        if (track(parent, child, ev) && dragging) {
            // The new top is the top at ACTION_DOWN plus the finger's travel, clamped to [0,
            // collapsed top]. A drag therefore never moves the sheet to hidden.
            int top = Math.max(topOf(STATE_EXPANDED), Math.min(topOf(STATE_COLLAPSED), mDownTop + (int) (ev.getY() - mDownY)));
            ViewCompat.offsetTopAndBottom(child, top - child.getTop());
            if (mCallback != null) {
                mCallback.onSlide(child, slideOffset(child));
            }
        }
        if (dragging && ev.getActionMasked() == MotionEvent.ACTION_UP) {
            // The strict comparison keeps the earlier candidate on ties. Example with tops 0, 500
            // and 800: a release at 260 is 260 from expanded and 240 from anchor, so the sheet
            // snaps to anchor.
            int nearest = STATE_EXPANDED;
            for (int state : new int[]{STATE_ANCHOR_POINT, STATE_COLLAPSED}) {
                if (Math.abs(child.getTop() - topOf(state)) < Math.abs(child.getTop() - topOf(nearest))) {
                    nearest = state;
                }
            }
            setState(nearest);
        }
        // Consumes events while the down landed on the sheet or a drag was under way.
        return mTracking || dragging;
    }

    /** 记下按在面板上的位置，竖直移动超过touchSlop即开始拖动（展开时列表能滚动的方向除外）；返回是否在拖动 */
    private boolean track(CoordinatorLayout parent, V child, MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A hidden sheet never tracks.
                mTracking = mState != STATE_HIDDEN && parent.isPointInChildBounds(child, (int) ev.getX(), (int) ev.getY());
                mDragging = false;
                mDownY = ev.getY();
                mDownTop = child.getTop();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                // When the sheet is expanded, an upward move, or content that can still scroll up,
                // is left to the content instead of dragging the sheet.
                if (mTracking && !mDragging && Math.abs(dy) > ViewConfiguration.get(parent.getContext()).getScaledTouchSlop()
                        && !(mState == STATE_EXPANDED && (dy < 0 || canScrollUp(child)))) {
                    mDragging = true;
                }
                break;
            default:
                // Any other action, including a second pointer, up or cancel, ends tracking.
                mTracking = false;
                mDragging = false;
        }
        return mDragging;
    }

    /** 面板里有可向上滚的内容（列表不在顶端） */
    private static boolean canScrollUp(View view) {
        // Checks the view, then its descendants depth-first, and stops at the first that can
        // scroll toward the top.
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (canScrollUp(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
