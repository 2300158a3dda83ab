/*
 * Runs onLazyInitView once per view lifetime, when the fragment is both created and visible.
 * onActivityCreated covers an already visible fragment, setUserVisibleHint covers one made visible
 * later, and onDestroyView rearms it.
 */
package hik.business.ga.common.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

/**
 * Fragment基类：_mActivity为所在Activity；onLazyInitView在第一次可见时调用一次.
 */
public class AppFragment extends Fragment {

    protected Activity _mActivity;

    private boolean lazyInited = false;

    private Bundle savedState;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host context is not an Activity.
        _mActivity = (Activity) context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        savedState = savedInstanceState;
        // The hint is true unless a pager set it to false, so fragments outside a pager initialise
        // here.
        if (getUserVisibleHint()) {
            lazyInit();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A pager may set the hint before the view exists. In that case onActivityCreated does the
        // initialisation.
        if (isVisibleToUser && getView() != null) {
            lazyInit();
        }
    }

    private void lazyInit() {
        if (!lazyInited) {
            lazyInited = true;
            onLazyInitView(savedState);
        }
    }

    /** 第一次可见时调用. */
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        lazyInited = false;
    }
}
