/*
 * Shows one device or smart alarm message and offers playback and live view of the camera behind
 * it. onCreated looks up the video and portal entries, binds the views, then loads the event-type
 * dictionary and asks a DeviceMsgPresenter for the message named by the MESSAGE_ID extra. The
 * presenter reports back through showDetail, showToast and the loading-dialog methods. showDetail
 * stores the detail in mMsgInfo, which the two button handlers read later. When the alarm lists
 * related cameras (index codes), the buttons open RelationDeviceListActivity; otherwise they go
 * straight to the alarm's input source.
 */
package hik.business.ga.video.msg.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import hik.business.ga.common.base.BaseBarActivity;
import hik.business.ga.common.utils.DateUtil;
import hik.business.ga.common.utils.DialogUtil;
import hik.business.ga.common.utils.RouteManager;
import hik.business.ga.common.widgets.dialog.LoadingDialog;
import hik.business.ga.portal.entry.IPortalEntry;
import hik.business.ga.video.R;
import hik.business.ga.video.entry.IVideoEntry;
import hik.business.ga.video.msg.detail.adapter.ImgAdapter;
import hik.business.ga.video.msg.detail.adapter.LoopVPAdapter;
import hik.business.ga.video.msg.detail.model.bean.DeviceMsgDetailInfo;
import hik.business.ga.video.msg.detail.presenter.DeviceMsgPresenter;
import hik.business.ga.video.utils.ToastUtil;
import hik.common.hi.core.function.config.HiConfig;

import java.util.ArrayList;
import java.util.Map;

/**
 * <p>Description : 设备告警详情页<p>
 */
public class DeviceMsgActivity extends BaseBarActivity implements DeviceMsgContract.View, LoopVPAdapter.OnViewPagerChanged{

    /**
     * 实时视频
     */
    private View mBtnRealPlay;

    /**
     * 回放
     */
    private View mBtnPlayback;

    /**
     * 告警消息 id key
     */
    public final static String MESSAGE_ID = "message_id";

    private DeviceMsgDetailInfo mMsgInfo;

    private IPortalEntry mPortalEntry;

    private IVideoEntry mVideoEntry;

    /**
     * 事件类型
     */
    private TextView mTvAlarmType;

    /**
     * 时间
     */
    private TextView mTvTime;

    /**
     * 输入源
     */
    private TextView mTvInputSource;

    private TextView vp_index;

    private View bottom_btn_ll;
    /**
     * 事件字典缓存(balarm.event_all)
     */
    Map<String, String> deviceEventTypeDic;

    /**
     * presenter
     */
    private DeviceMsgContract.Presenter mPresenter;

    private LoadingDialog mLoadingDialog;
    private ImgAdapter loopVPAdapter;
    private ViewPager vp;


    @Override
    protected int getLayoutId() {
        return R.layout.ga_video_activity_device_alarm;
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        mVideoEntry = RouteManager.getInstance().getEntry(IVideoEntry.class);
        mPortalEntry = RouteManager.getInstance().getEntry(IPortalEntry.class);
        initView();
        initData();
    }

    private void initData(){
        // Maps raw alarm event codes to display names; showDetail falls back to the raw code when
        // a code is missing from this map or the map is null.
        deviceEventTypeDic = mPortalEntry.getDictionary("balarm.event_all");

        String messageId = getIntent().getStringExtra(MESSAGE_ID);
        mPresenter = new DeviceMsgPresenter(this,this);
        // The reply arrives through this activity's View methods, so every view must already be
        // bound, which is why initView runs first.
        mPresenter.requestMsgDetail(messageId);
    }
    private ArrayList<String> imgListString(String snappedPicUrl) {
        final ArrayList<String> imgList = new ArrayList<>();
        if (snappedPicUrl == null) {
            imgList.add("");
            return imgList;
        }
        if (snappedPicUrl != null && snappedPicUrl.contains(",http")) {
            final String[] urls = snappedPicUrl.split(",http");
            for (int i = 0; i < urls.length; i++) {
                if (!urls[i].startsWith("http")) {
                    imgList.add("http" + urls[i]);
                } else {
                    imgList.add(urls[i]);
                }
            }

        } else {
            imgList.add(snappedPicUrl);
        }
        return imgList;
    }
    private void initView(){
        setWhiteTitleTheme();
        setTitleText(getResources().getString(R.string.ga_video_device_alarm_detail));
        mBtnPlayback = findViewById(R.id.btnPlayback);
        mBtnRealPlay = findViewById(R.id.btnRealPlay);
        mTvInputSource = findViewById(R.id.tvInputSource);
        mTvTime = findViewById(R.id.tvTime);
        mTvAlarmType = findViewById(R.id.tvAlarmType);
        bottom_btn_ll = findViewById(R.id.bottom_btn_ll);
        vp = findViewById(R.id.vp);
        vp_index = findViewById(R.id.vp_index);
        mBtnPlayback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Related cameras win over the input source: type 1 asks the relation list to open
                // playback at the alarm time. Taps before showDetail has run do nothing.
                if(mMsgInfo != null && mMsgInfo.getIndexCodes() != null ){
                    gotoRelationActivity(1);
                }else{
                    if(mMsgInfo != null){
                        mVideoEntry.gotoVideoPlayback(DeviceMsgActivity.this,mMsgInfo.getInputSourceIndexCode(),mMsgInfo.getAlarmTime());
                    }
                }
            }
        });
        mBtnRealPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same choice as the playback button, but type 2 asks for live video, titled with
                // the input source name.
                if(mMsgInfo != null && mMsgInfo.getIndexCodes() != null ){
                    gotoRelationActivity(2);
                }else{
                    if(mMsgInfo != null){
                        mVideoEntry.gotoVideoLive(DeviceMsgActivity.this,mMsgInfo.getInputSourceIndexCode(),mMsgInfo.getInputSourceName());
                    }
                }
            }
        });
    }
    /**
     * The bundle keys and clickType codes (1 playback, 2 live) must match what
     * RelationDeviceListActivity.initData and onItemClick read. mMsgInfo is passed whole, so the
     * list can read its index codes and alarm time.
     */
    private void gotoRelationActivity(int clickType){
        final Intent intent = new Intent(DeviceMsgActivity.this, RelationDeviceListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putInt("play_click_type",clickType);
        bundle.putSerializable("play_relation_list_string",mMsgInfo);
        bundle.putString("play_title",getResources().getString(R.string.ga_video_device_alarm_detail));
        intent.putExtra("play_bundle",bundle);
        startActivity(intent);
    }
    @Override
    public void showDetail(DeviceMsgDetailInfo detail) {
        if(detail == null){
            return;
        }
        mMsgInfo = detail;
        String picUrls = mMsgInfo.getSnappedPicUrl();
        // The adapter gets the pager and this activity as its page listener, so the page counter
        // is updated through onPageChanged.
        loopVPAdapter = new ImgAdapter(this, imgListString(picUrls), vp ,this);
        // Smart alarms label the source by input source name, device alarms by the alarm event
        // object name. Any other type leaves the field unchanged.
        if(mMsgInfo.getComponentType().equals("SMART_ALARM")){
            mTvInputSource.setText(detail.getInputSourceName());
        }else if(mMsgInfo.getComponentType().equals("DEVICE_ALARM")){
            mTvInputSource.setText(detail.getAlarmEventObjName());
        }

        // Three time sources: with DST handling and the time-difference switch both on, the global
        // ISO time string is converted. With DST alone, the global timestamp is formatted.
        // Otherwise the plain alarm timestamp is used.
        if (mPortalEntry.needOpenDst() && HiConfig.getInstance().isTimeDiffSwitchOn()) {

            mTvTime.setText(DateUtil.isoTimeToShowString(detail.getAlarmTime4Global()));
        } else if (mPortalEntry.needOpenDst()) {

            mTvTime.setText(DateUtil.formatTimestamp(detail.getAlarm4GlobalTime(), "yyyy-MM-dd HH:mm:ss"));
        } else {

            mTvTime.setText(DateUtil.formatTimestamp(detail.getAlarmTime(), "yyyy-MM-dd HH:mm:ss"));
        }

        if(detail.getAlarmEventType() != null){
            if(deviceEventTypeDic != null && deviceEventTypeDic.containsKey(detail.getAlarmEventType())){
                mTvAlarmType.setText(deviceEventTypeDic.get(detail.getAlarmEventType()));
            }else{
                mTvAlarmType.setText(detail.getAlarmEventType());
            }
        }else{
            mTvAlarmType.setText("");
        }

        // The play buttons' container is only made visible here, when at least one related camera
        // index code exists.
        if (mMsgInfo !=null && mMsgInfo.getIndexCodes()!=null && mMsgInfo.getIndexCodes().length>0) {
            bottom_btn_ll.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showToast(String content) {
        ToastUtil.showToast(content);
    }

    @Override
    public void showLoadingDialog() {
        // A new dialog is created on each call; hideLoadingDialog dismisses it and clears the
        // reference.
        mLoadingDialog = DialogUtil.createWaitingDialog(this);
        mLoadingDialog.show();
    }

    @Override
    public void hideLoadingDialog() {
        // The null check makes extra hide calls, or one without a matching show, harmless.
        if (null != mLoadingDialog) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }


    @Override
    public void onPageChanged(String pageNum) {
        // pageNum arrives from the image adapter already formatted, so it is shown as given.
        vp_index.setText(pageNum);
    }

}
