package com.hikvision.map.common.core.view.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * 底部面板：收起（4，只露出peekHeight）、停在锚点（6，父布局高度乘anchorOffset处）、移出（7）、展开（3）.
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

    private int mPeekHeight;

    private float mAnchorOffset = 0.5f;

    private boolean mHideable = true;

    private AnchorSheetCallback mCallback;

    private WeakReference<V> mViewRef;

    private int mParentHeight;

    public AnchorBottomSheetBehavior() {
    }

    public AnchorBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> AnchorBottomSheetBehavior<V> from(V view) {
        return (AnchorBottomSheetBehavior<V>) ((CoordinatorLayout.LayoutParams) view.getLayoutParams()).getBehavior();
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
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
                return (int) (mParentHeight * mAnchorOffset);
            case STATE_HIDDEN:
                return mParentHeight;
            default:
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
        mState = state;
        V view = mViewRef == null ? null : mViewRef.get();
        if (view == null) {
            return;
        }
        ViewCompat.offsetTopAndBottom(view, topOf(state) - view.getTop());
        if (mCallback != null) {
            mCallback.onSlide(view, mParentHeight == 0 ? 0 : 1f - (float) view.getTop() / mParentHeight);
            mCallback.onStateChanged(view, state);
        }
    }
}
