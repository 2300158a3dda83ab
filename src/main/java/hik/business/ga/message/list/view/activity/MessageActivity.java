/*
 * Hosts a three-page ViewPager of MsgListFragment instances, one per alarm type, with a row of tab
 * TextViews kept in step with the pager. addType fills mTypes, mComponents and mFragments
 * together, so one index names a tab, its message type, the push component ids it covers and its
 * fragment. The EXTRA_COM_ID component picks the first page shown. The search button runs a
 * keyword search on the current page. An RxBus subscription to MessagePush flags the page whose
 * components include the push's componentId, and onDestroy disposes that subscription.
 */
package hik.business.ga.message.list.view.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import hik.business.ga.common.base.BaseBarActivity;
import hik.business.ga.common.rxbus.RxBus;
import hik.business.ga.message.R;
import hik.business.ga.message.list.model.bean.MsgTypeInfo;
import hik.business.ga.message.list.view.fragment.MsgListFragment;
import hik.business.ga.message.push.bean.MessagePush;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息：设备报警、智能分析报警、车辆报警三页，各一个MsgListFragment；"extra_com_id"选择打开的页.
 */
public class MessageActivity extends BaseBarActivity {

    /**
     * The value is a component id such as "device" or "ivehicle", which pageOf maps to a page.
     */
    public static final String EXTRA_COM_ID = "extra_com_id";

    /** 每页的消息类型，以及推送中对应的组件 */
    private final List<MsgTypeInfo> mTypes = new ArrayList<>();

    /**
     * Component ids for each page, at the same index as mTypes and mFragments.
     */
    private final List<String[]> mComponents = new ArrayList<>();

    private final List<MsgListFragment> mFragments = new ArrayList<>();

    private ViewPager mPager;

    private TextView[] mTabs;

    private Disposable mPushDisposable;

    @Override
    protected int getLayoutId() {
        return R.layout.ga_message_activity_message;
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        setTitleText(getString(R.string.ga_message_title));
        // The addType calls fix the page indexes: 0 is device, 1 is smart analysis and 2 is
        // vehicle.
        addType(new MsgTypeInfo(getString(R.string.ga_message_type_device), "DEVICE_ALARM", "", 1), "device");
        addType(new MsgTypeInfo(getString(R.string.ga_message_type_smart), "SMART_ALARM", "", 2), "ianalysis_dac", "ibehavior");
        addType(new MsgTypeInfo(getString(R.string.ga_message_type_vehicle), "TARGET_ALARM", "ivehicle", 3), "ivehicle");
        // Tab order must match the addType order, because the loop below labels tab i with
        // mTypes.get(i) and clicking it opens page i.
        mTabs = new TextView[]{findViewById(R.id.ga_message_tab_device), findViewById(R.id.ga_message_tab_smart),
                findViewById(R.id.ga_message_tab_vehicle)};
        mPager = findViewById(R.id.ga_message_pager);
        // Pages come straight from mFragments, so the pager shows as many pages as addType added.
        mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        });
        // Swiping updates the tab highlight; a tab click moves the pager, which also reaches this
        // listener.
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setText(mTypes.get(i).getTypeName());
            // A final copy of the loop index is kept for the click listener to capture.
            final int page = i;
            mTabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(page);
                }
            });
        }
        // A missing or unknown component gives -1 from pageOf, and Math.max turns it into page 0.
        // For example, "ibehavior" opens page 1 and "iface" opens page 0.
        int page = Math.max(0, pageOf(getIntent().getStringExtra(EXTRA_COM_ID)));
        mPager.setCurrentItem(page);
        // The tab is marked directly because ViewPager calls onPageSelected only when the page
        // actually changes, which it does not for page 0.
        selectTab(page);
        final EditText searchEt = findViewById(R.id.ga_message_search_et);
        findViewById(R.id.ga_message_search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type and the fragment are both taken at the current pager index, so the
                // search runs on the visible page.
                MsgTypeInfo type = mTypes.get(mPager.getCurrentItem());
                mFragments.get(mPager.getCurrentItem()).searchLoad(type.getMessageType(), type.getMessageSubType(),
                        searchEt.getText().toString());
            }
        });
        // Delivery is moved to the main thread because the consumer touches fragment views.
        mPushDisposable = RxBus.get().toObservable(MessagePush.class).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MessagePush>() {
                    @Override
                    public void accept(MessagePush push) {
                        // Pushes without ext, or from a component no page lists, give -1 and are
                        // ignored.
                        int page = push.ext == null ? -1 : pageOf(push.ext.componentId);
                        if (page >= 0) {
                            mFragments.get(page).showAlarmTv();
                        }
                    }
                });
    }

    /**
     * The three lists are appended together so their indexes stay aligned.
     */
    private void addType(MsgTypeInfo type, String... components) {
        mTypes.add(type);
        mComponents.add(components);
        mFragments.add(MsgListFragment.newInstance(type));
    }

    /** 组件所在的页，没有时为-1. */
    private int pageOf(String componentId) {
        // Pages are scanned in order and the first page listing the component wins. A null
        // componentId matches nothing, because equals(null) is false.
        for (int i = 0; i < mComponents.size(); i++) {
            for (String component : mComponents.get(i)) {
                if (component.equals(componentId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Marks only the tab at position as selected and clears the rest.
     */
    private void selectTab(int position) {
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setSelected(i == position);
        }
    }

    @Override
    protected void onDestroy() {
        // Disposing first stops push callbacks from reaching the fragments once the activity is
        // being torn down.
        mPushDisposable.dispose();
        super.onDestroy();
    }
}
