/*
 * Shows one page of the message list for the message type and subtype passed in through
 * newInstance. onCreate reads that type and creates the presenter. onCreateView builds the
 * pull-to-refresh list, an adapter chosen by type, and a detached empty view. The first request is
 * started in onLazyInitView. The presenter reports back through the IMsgListView callbacks, which
 * update the adapter, the pull mode and the empty, failure or no-network state. A new-message
 * banner can be dropped in from outside, and tapping it reloads. The next successful reload sends
 * the loaded ids to the home screen over RxBus. Row taps open detail screens through entries
 * looked up with RouteManager.
 */
package hik.business.ga.message.list.view.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import hik.business.ga.common.base.AppFragment;
import hik.business.ga.common.bean.MenuTempConstants;
import hik.business.ga.common.rxbus.RxBus;
import hik.business.ga.common.tools.log.EFLog;
import hik.business.ga.common.utils.DialogUtil;
import hik.business.ga.common.utils.DisplayUtil;
import hik.business.ga.common.utils.RouteManager;
import hik.business.ga.common.utils.ToastUtil;
import hik.business.ga.common.utils.TransFormUtil;
import hik.business.ga.common.widgets.dialog.LoadingDialog;
import hik.business.ga.common.widgets.pulltorefreshweight.PullToRefreshBase;
import hik.business.ga.common.widgets.pulltorefreshweight.PullToRefreshListView;
import hik.business.ga.message.R;
import hik.business.ga.message.list.model.bean.MessageInfo;
import hik.business.ga.message.list.model.bean.MsgTypeInfo;
import hik.business.ga.message.list.presenter.MsgListPresent;
import hik.business.ga.message.list.view.adapter.DeviceMsgListAdapter;
import hik.business.ga.message.list.view.adapter.MsgListAdapter;
import hik.business.ga.message.list.view.adapter.VehicleMsgListAdapter;
import hik.business.ga.message.list.view.intrf.IMsgListView;
import hik.business.ga.message.push.bean.UpdateHomeMsgUiEvent;
import hik.business.ga.portal.entry.IPortalEntry;
import hik.business.ga.video.entry.IVideoEntry;
import hik.business.ga.webapp.entry.IWebAppEntry;
import hik.mobile.face.alarm.entry.IFaceAlarmEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MsgListFragment extends AppFragment implements PullToRefreshBase.OnRefreshListener2<ListView>,
        View.OnClickListener, AdapterView.OnItemClickListener, IMsgListView {
    private static final String TAG = "MsgListFragment";
    /**
     * Bundle key under which newInstance stores the MsgTypeInfo and initData reads it back.
     */
    private static final String MESSAGE_TYPE = "message_type";
    private IFaceAlarmEntry faceAlarmEntry;

    private LinearLayout mEmptyViewLayout;

    private ImageView mEmptyViewResultIV;

    private TextView mEmptyViewResultTV;

    private View mLayout;

    private PullToRefreshListView mPullToRefreshListView;

    private ListView mListView;

    private MsgListAdapter mMsgListAdapter;

    private MsgListPresent mMsgListPresent;

    private LoadingDialog mWaitingDialog;

    private Button mRetryBtn;

    private TextView mMsgAlarmTv;

    /**
     * Target pixel height of the new-message banner, converted from 30 dp in initView.
     */
    private int mMsgHeight;

    /**
     * Picks the adapter, the request parameters and the detail route. initAdapter and loadData use
     * it without a null check, so the fragment must be built through newInstance with a non-null
     * value.
     */
    private MsgTypeInfo msgTypeInfo;

    /**
     * Route entries are looked up on first use and then cached in these fields.
     */
    private IPortalEntry portalEntry;

    private IWebAppEntry webAppEntry;

    private IVideoEntry videoEntry;

    /**
     * Set only after the first load has started; until then showAlarmTv ignores calls.
     */
    protected boolean hasLazyInit = false;

    /**
     * Set when the banner drops in and cleared once the next successful refresh has reported its
     * ids to the home screen.
     */
    private boolean hasNewMsg = false;

    public MsgListFragment() {
    }

    /**
     * The type travels in the fragment arguments rather than a field, so it is still available
     * when the framework recreates the fragment.
     */
    public static MsgListFragment newInstance(MsgTypeInfo msgTypeInfo) {
        Bundle args = new Bundle();
        args.putParcelable(MESSAGE_TYPE, msgTypeInfo);
        MsgListFragment fragment = new MsgListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so msgTypeInfo and the presenter already exist when
        // initView builds the adapter.
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.ga_message_fragment_list_pager_show,
                container, false);
        // initView looks up views inside mLayout, so it must run after the inflate.
        initView();
        return mLayout;
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The first network request is made here rather than in onCreateView, and the flag is
        // raised only after the request has started.
        loadData();
        hasLazyInit = true;
    }

    private void initData() {
        // getArguments() is null if the no-arg constructor is used directly, so this line depends
        // on newInstance.
        msgTypeInfo = getArguments().getParcelable(MESSAGE_TYPE);
        if (msgTypeInfo != null) {
            EFLog.e(TAG, "Name: " + msgTypeInfo.getTypeName());
        }
        // The presenter receives this fragment as its view, and all results come back through the
        // IMsgListView methods below.
        mMsgListPresent = new MsgListPresent(_mActivity, this);
    }

    private void initView() {
        mMsgAlarmTv = mLayout.findViewById(R.id.new_msg_alarm_tv);
        initPullToRefreshListView();
        initEmptyView();
        mMsgHeight = DisplayUtil.dip2px(getContext(), 30.0F);
        mMsgAlarmTv.setOnClickListener(this);
    }

    public boolean hasLazyInit() {
        return hasLazyInit;
    }

    private void initPullToRefreshListView() {
        mPullToRefreshListView = mLayout.findViewById(R.id.msgList_listview);
        // BOTH allows pull-down refresh and pull-up load-more. msgRequestFail narrows this to
        // PULL_FROM_START, and a later success restores it.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setOnItemClickListener(this);
        mListView = mPullToRefreshListView.getRefreshableView();
        // Clicks from the inner list reach onItemClick, which treats position 0 as not being a
        // message row.
        mListView.setOnItemClickListener(this);
        initAdapter();
        mListView.setAdapter(mMsgListAdapter);
    }

    /**
     * TARGET_ALARM gets the vehicle adapter only when its subtype is "ivehicle". DEVICE_ALARM and
     * SMART_ALARM share the device adapter. Any other case leaves mMsgListAdapter null, and the
     * callbacks check for that. A null type or a null TARGET_ALARM subtype throws here.
     */
    private void initAdapter() {
        switch (msgTypeInfo.getMessageType()) {
            case "TARGET_ALARM":
                if (msgTypeInfo.getMessageSubType().equals("ivehicle")) {
                    mMsgListAdapter = new VehicleMsgListAdapter(_mActivity);
                }
                break;
            case "DEVICE_ALARM":
                mMsgListAdapter = new DeviceMsgListAdapter(_mActivity);
                break;
            case "SMART_ALARM":
                mMsgListAdapter = new DeviceMsgListAdapter(_mActivity);
                break;
            default:
                break;
        }
    }

    private void initEmptyView() {
        // The empty view is inflated without a parent and is attached to the list only later,
        // through setEmptyView in the changeTo methods.
        View emptyView = LayoutInflater.from(_mActivity).inflate(R.layout.list_empty_layout, null, false);
        mEmptyViewLayout = emptyView.findViewById(R.id.list_empty_layout);
        mEmptyViewLayout.setOnClickListener(this);
        mEmptyViewResultIV = emptyView.findViewById(R.id.list_fail_iv);
        mEmptyViewResultTV = emptyView.findViewById(R.id.list_fail_tv);
        mRetryBtn = emptyView.findViewById(R.id.list_retry_btn);
        // The retry button starts hidden, and only changeToNoNet makes it visible.
        mRetryBtn.setVisibility(View.GONE);
        mRetryBtn.setOnClickListener(this);
    }

    private void loadData() {
        // The dialog is shown before the request and is closed by whichever result callback
        // arrives.
        showWaitDialog();
        if (mMsgListPresent != null) {
            mMsgListPresent.firstLoad(msgTypeInfo.getMessageType(), msgTypeInfo.getMessageSubType());
        }
    }

    public void showAlarmTv() {
        if (hasLazyInit) {
            // If the banner is already visible, a repeated push does not restart the drop
            // animation or touch hasNewMsg.
            if (mMsgAlarmTv.getVisibility() == View.VISIBLE) {
                return;
            }
            mMsgAlarmTv.setVisibility(View.VISIBLE);
            // Grows the banner's layout height from 0 to mMsgHeight.
            createDropAnimator(mMsgAlarmTv, 0, mMsgHeight).start();
            hasNewMsg = true;
        }
    }

    public void hideAlarmTv() {
        // Shrinks the banner from its current height to 0 and sets it to GONE only when the
        // animation ends. It is called on every successful refresh, whether or not the banner was
        // shown.
        int origHeight = mMsgAlarmTv.getHeight();
        ValueAnimator animator = createDropAnimator(mMsgAlarmTv, origHeight, 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mMsgAlarmTv.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    /**
     * Each frame writes the animated int into the view's layout height. No duration is set, so
     * ValueAnimator's default applies.
     */
    private ValueAnimator createDropAnimator(final View v, int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.height = value;
                v.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        if (mMsgListPresent != null) {
            // Pull-down reloads the list from the start for this fragment's type and subtype.
            mMsgListPresent.pullToRefreshMsgList(msgTypeInfo.getMessageType(), msgTypeInfo.getMessageSubType());
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        if (mMsgListPresent != null && mMsgListAdapter != null) {
            // The adapter supplies the last shown message, which the presenter uses to request the
            // page after it. Without an adapter no request is made.
            MessageInfo lastListInfo = mMsgListAdapter.getLastMsgInfo();
            mMsgListPresent.pullToLoadMoreMsgList(lastListInfo, msgTypeInfo.getMessageType(),
                    msgTypeInfo.getMessageSubType());
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // This branch is reached only while the empty layout is enabled, which is true in the
        // failure and no-network states but not in the empty state. The layout is detached before
        // the refresh starts.
        if (viewId == R.id.list_empty_layout) {
            mEmptyViewLayout.setVisibility(View.GONE);
            mPullToRefreshListView.setEmptyView(null);
            mPullToRefreshListView.setRefreshing();
        } else if (viewId == R.id.new_msg_alarm_tv) {
            // The banner and the retry button both show the dialog and reload from the start.
            if (mMsgListPresent != null) {
                showWaitDialog();
                mMsgListPresent.pullToRefreshMsgList(msgTypeInfo.getMessageType(), msgTypeInfo.getMessageSubType());
            }
        } else if (viewId == R.id.list_retry_btn) {
            if (mMsgListPresent != null) {
                showWaitDialog();
                mMsgListPresent.pullToRefreshMsgList(msgTypeInfo.getMessageType(), msgTypeInfo.getMessageSubType());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mMsgListAdapter == null) {
            return;
        }
        // Position 0 is skipped and the rest are shifted down by one. For example, a tap at
        // position 3 opens adapter item 2.
        if (position >= 1) {
            int realPosition = position - 1;
            MessageInfo msgInfo = mMsgListAdapter.getMessageInfo(realPosition);
            if (msgInfo != null) {
                switch (msgTypeInfo.getMessageType()) {
                    case "TARGET_ALARM":
                        // TARGET_ALARM rows with any subtype other than "ivehicle" open nothing.
                        if (msgTypeInfo.getMessageSubType().equals("ivehicle")) {
                            goToWebBMSAlarmDetail(msgInfo.getId(), msgInfo.getDeploySubType());
                        }
                        break;
                    case "DEVICE_ALARM":
                        // The video entry is cached here and shared with goToSmartAlarmDetail.
                        if (videoEntry == null) {
                            videoEntry = RouteManager.getInstance().getEntry(IVideoEntry.class);
                        }
                        videoEntry.gotoDeviceMsgDetail(_mActivity, msgInfo.getId());
                        break;
                    case "SMART_ALARM":
                        goToSmartAlarmDetail(msgInfo.getId());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void refreshMsgListSuccess(List<MessageInfo> dataList) {
        dismissWaitDialog();
        hideAlarmTv();
        // The ids are sent to the home screen only when the banner had signalled new messages, and
        // the flag is cleared so each banner leads to one report.
        if (hasNewMsg) {
            handleNewMsgHomeUiUpdate(dataList);
            hasNewMsg = false;
        }
        // Restores both pull directions, since an earlier failure may have narrowed them to
        // PULL_FROM_START.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.onRefreshComplete();
        // A null or empty result clears the old rows and is shown through the no-data/size 0
        // path, i.e. the empty state.
        if (dataList == null || dataList.isEmpty()) {
            if (mMsgListAdapter != null) {
                mMsgListAdapter.clearList();
            }
            msgRequestFail(0, TransFormUtil.CODE_NO_DATA);
            return;
        }
        if (mMsgListAdapter != null) {
            mMsgListAdapter.refreshMsgListSuccess(dataList);
        }
    }

    @Override
    public void loadMoreMsgListSuccess(List<MessageInfo> listData) {
        // Unlike a refresh, this path has no empty-state handling and leaves the pull mode as it
        // is.
        mPullToRefreshListView.onRefreshComplete();
        if (mMsgListAdapter != null) {
            mMsgListAdapter.loadMoreMsgListSuccess(listData);
        }
    }

    @Override
    public void showMsgDetailSuccess(MessageInfo msgInfo) {
        if (msgInfo != null) {
            // Only the deploy name is shown, as a toast.
            ToastUtil.showToast(_mActivity, msgInfo.getDeployName());
        }
    }

    @Override
    public void showNoNetWork() {
        changeToNoNet();
        dismissWaitDialog();
    }

    @Override
    public void msgRequestFail(int size, int resultCode) {
        dismissWaitDialog();
        mPullToRefreshListView.onRefreshComplete();
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // No data is handled without a toast. Only size 0 switches to the empty state.
        if (resultCode == TransFormUtil.CODE_NO_DATA) {
            // A non-zero size with no data keeps the existing rows and turns load-more back on.
            if (size == 0) {
                changeToEmpty();
            } else {
                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        } else {
            // Other codes are shown as a toast using the text TransFormUtil maps to the code. The
            // rows stay if the adapter has any; otherwise the empty state is shown.
            String desc = TransFormUtil.getErrorDecByCode(_mActivity, resultCode);
            ToastUtil.showToast(_mActivity, desc);
            if (mMsgListAdapter != null && mMsgListAdapter.getCount() > 0) {
                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                changeToEmpty();
            }
        }
    }

    @Override
    public void showWaitDialog() {
        // Each call creates a new dialog and replaces the field, so dismissWaitDialog closes only
        // the dialog that was created last.
        mWaitingDialog = DialogUtil.createWaitingDialog(getActivity());
        mWaitingDialog.show();
    }

    @Override
    public void dismissWaitDialog() {
        if (mWaitingDialog != null) {
            mWaitingDialog.dismiss();
            // Clearing the field makes a second dismiss call do nothing.
            mWaitingDialog = null;
        }
    }

    /**
     * Failure state: the empty layout is enabled so a tap starts a refresh, and the retry button
     * stays hidden.
     */
    private void changeToFail() {
        mEmptyViewLayout.setVisibility(View.VISIBLE);
        mEmptyViewLayout.setEnabled(true);
        mEmptyViewResultIV.setBackgroundResource(R.drawable.ga_message_home_notice_empty);
        mEmptyViewResultTV.setText(getResources().getString(R.string.list_fail_describe));
        mEmptyViewResultTV.setGravity(Gravity.CENTER);
        mPullToRefreshListView.setEmptyView(mEmptyViewLayout);
        mRetryBtn.setVisibility(View.GONE);
    }

    private void changeToEmpty() {
        mEmptyViewLayout.setVisibility(View.VISIBLE);
        // Disabled so that a tap on the plain empty state does not trigger the refresh branch in
        // onClick.
        mEmptyViewLayout.setEnabled(false);
        mEmptyViewResultIV.setBackgroundResource(R.drawable.ga_message_list_empty);
        mEmptyViewResultTV.setText(getResources().getString(R.string.list_empty_describe));
        mPullToRefreshListView.setEmptyView(mEmptyViewLayout);
        mRetryBtn.setVisibility(View.GONE);
    }

    private void changeToNoNet() {
        // After 500 ms, a refresh that is still running is stopped and the rows are cleared, so an
        // overlapping pull ends on an empty list behind the no-network view.
        mPullToRefreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPullToRefreshListView.isRefreshing()) {
                    mPullToRefreshListView.onRefreshComplete();
                    if (mMsgListAdapter != null) {
                        mMsgListAdapter.clearList();
                    }
                }
            }
        }, 500);
        mEmptyViewLayout.setVisibility(View.VISIBLE);
        // Enabled, and the retry button is shown, so either a tap on the layout or the button
        // reloads.
        mEmptyViewLayout.setEnabled(true);
        mEmptyViewResultIV.setBackgroundResource(R.drawable.ga_message_list_no_net);
        mEmptyViewResultTV.setText(getResources().getString(R.string.list_no_net_describe));
        mEmptyViewResultTV.setGravity(Gravity.CENTER);
        mPullToRefreshListView.setEmptyView(mEmptyViewLayout);
        mRetryBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Uses the type, subtype and key passed in by the caller rather than msgTypeInfo. Results
     * return through the same callbacks as a normal load.
     */
    public void searchLoad(String messageType, String messageSubType, String searchKey) {
        showWaitDialog();
        if (mMsgListPresent != null) {
            mMsgListPresent.searchMsg(messageType, messageSubType, searchKey);
        }
    }

    private void handleNewMsgHomeUiUpdate(List<MessageInfo> msgresultList) {
        // A null list still produces an event, carrying an empty id list.
        List<String> msgIdList = new ArrayList<String>();
        if (msgresultList != null) {
            for (MessageInfo msgInfo : msgresultList) {
                msgIdList.add(msgInfo.getId());
            }
        }
        UpdateHomeMsgUiEvent updateHomeMsgUiEvent = new UpdateHomeMsgUiEvent();
        // The event carries this page's type code together with the ids of the rows just loaded.
        updateHomeMsgUiEvent.noticeType = msgTypeInfo.getMessageTypeCode();
        updateHomeMsgUiEvent.eventIds = msgIdList;
        RxBus.get().send(updateHomeMsgUiEvent);
    }

    private void goToWebBMSAlarmDetail(String msgId, String deploySubType) {
        if (portalEntry == null) {
            portalEntry = RouteManager.getInstance().getEntry(IPortalEntry.class);
        }
        // Gets the downloaded plugin path for the vehicle menu from the portal, then opens that
        // plugin through the web app entry with the alarm id and type as parameters.
        String bmsPath = portalEntry.getDownloadedPluginPath(MenuTempConstants.MENU_VEHICLE_NAME);
        final HashMap<String, String> params = new HashMap<>();
        params.put("alarmId", msgId);
        params.put("alarmType", deploySubType);
        if (webAppEntry == null) {
            webAppEntry = RouteManager.getInstance().getEntry(IWebAppEntry.class);
        }
        webAppEntry.gotoDownloadPlugin(_mActivity, MenuTempConstants.MENU_VEHICLE_NAME, bmsPath, 2, params);
    }

    private void goToSmartAlarmDetail(String msgId) {
        // Reuses the video entry cached by the DEVICE_ALARM branch of onItemClick.
        if (videoEntry == null) {
            videoEntry = RouteManager.getInstance().getEntry(IVideoEntry.class);
        }
        videoEntry.gotoSmartMsgDetail(_mActivity, msgId);
    }
}
