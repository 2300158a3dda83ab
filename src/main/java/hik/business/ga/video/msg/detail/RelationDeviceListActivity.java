/*
 * Lists the cameras linked to an alarm and opens playback or live video for the tapped one.
 * DeviceMsgActivity supplies a bundle with the alarm detail, a click type and a title. initData
 * asks a RelationDeviceListPresenter for the cameras' details, which come back through
 * updateListView and fill the list adapter. The click type chosen on the previous screen decides,
 * for every row, whether a tap opens playback at the alarm time or live video.
 */
package hik.business.ga.video.msg.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import hik.business.ga.common.base.AppActivity;
import hik.business.ga.common.utils.DialogUtil;
import hik.business.ga.common.utils.RouteManager;
import hik.business.ga.common.widgets.dialog.LoadingDialog;
import hik.business.ga.video.R;
import hik.business.ga.video.bean.CameraInfo;
import hik.business.ga.video.entry.IVideoEntry;
import hik.business.ga.video.msg.detail.adapter.RelationListAdapter;
import hik.business.ga.video.msg.detail.model.bean.DeviceMsgDetailInfo;
import hik.business.ga.video.msg.detail.presenter.RelationDeviceListPresenter;
import hik.business.ga.video.utils.ToastUtil;

import java.util.ArrayList;

/**
 * <p>Description : 关联设备界面<p>
 */

public class RelationDeviceListActivity extends AppActivity implements AdapterView.OnItemClickListener, RelationContract.View, View.OnClickListener {

    private ListView listview;
    private RelationDeviceListPresenter mPresenter;
    private IVideoEntry mVideoEntry;

    private DeviceMsgDetailInfo messageInfo;
    private int clickType;
    private View main_title_backBtn;
    private TextView title_tv;
    private LoadingDialog mLoadingDialog;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ga_video_relation_device_list_activity);
        // Views are bound before initData because it writes the title and attaches the adapter;
        // listeners come last, once the adapter exists.
        initViews();
        initData();
        initListeners();
    }

    private void initListeners() {
        listview.setOnItemClickListener(this);
        main_title_backBtn.setOnClickListener(this);
    }

    private RelationListAdapter mAdapter;

    private void initData() {
        mPresenter = new RelationDeviceListPresenter();
        mPresenter.attachView(this);
        mVideoEntry= RouteManager.getInstance().getEntry(IVideoEntry.class);
        Bundle bundle = getIntent().getBundleExtra("play_bundle");
        // Without this bundle nothing is requested, so the list stays empty and messageInfo stays
        // null.
        if(bundle !=null && bundle.getSerializable("play_relation_list_string") !=null){
            messageInfo = (DeviceMsgDetailInfo) bundle.getSerializable("play_relation_list_string");
            clickType = bundle.getInt("play_click_type");
            title_tv.setText(bundle.getString("play_title"));
            if(messageInfo.getIndexCodes() !=null && messageInfo.getIndexCodes().length>0){
                // The request is skipped when there are no index codes, leaving the list empty.
                mPresenter.requestCameraDetailInfos(messageInfo.getIndexCodes(),false);
            }
        }
        // The adapter is created after the request is sent, so updateListView checks for null
        // before using it.
        mAdapter = new RelationListAdapter(this);
        listview.setSelector(R.color.white);
        listview.setAdapter(mAdapter);
    }

    private void initViews() {
        listview = findViewById(R.id.listview);
        main_title_backBtn = findViewById(R.id.main_title_backBtn);
        title_tv = findViewById(R.id.title_tv);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String indexcode = mAdapter.getItem(position).getId();
        long alarmTime = messageInfo.getAlarmTime();
        String cameraName = mAdapter.getItem(position).getName();
        // Type 1 plays back this camera at the alarm's time, type 2 opens its live view; any other
        // value, including the default 0 from a missing key, ignores the tap.
        if(1 == clickType){
            mVideoEntry.gotoVideoPlayback(RelationDeviceListActivity.this,indexcode,alarmTime);
        }else if(2 == clickType){
            mVideoEntry.gotoVideoLive(RelationDeviceListActivity.this,indexcode,cameraName);
        }

    }


    @Override
    public void updateListView(ArrayList<CameraInfo> cameraInfos) {
        if(mAdapter !=null) {
            mAdapter.updateData(cameraInfos);
        }
    }

    @Override
    public void showToast(String content) {
        ToastUtil.showToast(content);
    }

    @Override
    public void showLoadingDialog() {
        mLoadingDialog = DialogUtil.createWaitingDialog(this);
        mLoadingDialog.show();
    }

    @Override
    public void hideLoadingDialog() {
        // A hide with no dialog showing does nothing.
        if (null != mLoadingDialog) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    @Override
    public void onFail(String error,String cause) {
        // Only the "no associated monitoring point data" error shows a message; every other error
        // is silent.
        if("Associate_Multiple_Monitoring_Point_No_Data".equals(error)){
            ToastUtil.showToast(getResources().getString(R.string.ga_video_relationdevice_no_data));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching stops the presenter from calling back into this destroyed activity; clearing
        // the field makes the cleanup run once.
        if (mPresenter != null) {
            mPresenter.detachView();
            mPresenter = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the title back button is registered for clicks, and it closes this screen.
        if (v.getId() == R.id.main_title_backBtn) {
            finish();
        }
    }

}
