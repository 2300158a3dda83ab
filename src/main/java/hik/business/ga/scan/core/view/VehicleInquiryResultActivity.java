/*
 * Shows the outcome of checking one vehicle plate. A caller launches it through
 * StartInpuiryResultActivity with a plate colour name and a plate number as extras. initView reads
 * them and converts the colour to an English word; initData then loads two dictionaries, shows a
 * loading dialog and asks VehicleQueryModel to query by colour and plate. The callback picks one
 * of three layouts: alarm details, not-deployed or error, and onFinish closes the dialog. Clicks
 * either open the vehicle plugin for the plate or close this screen together with the manual input
 * screen.
 */
package hik.business.ga.scan.core.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hik.business.ga.common.base.BaseBarActivity;
import hik.business.ga.common.bean.MenuTempConstants;
import hik.business.ga.common.utils.DialogUtil;
import hik.business.ga.common.utils.DisplayUtil;
import hik.business.ga.common.utils.PlateUtil;
import hik.business.ga.common.utils.RouteManager;
import hik.business.ga.common.utils.ToastUtil;
import hik.business.ga.common.widgets.dialog.LoadingDialog;
import hik.business.ga.portal.entry.IPortalEntry;
import hik.business.ga.scan.R;
import hik.business.ga.scan.core.bean.VehicleQueryResponseBean;
import hik.business.ga.scan.core.model.VehicleQueryModel;
import hik.business.ga.scan.core.widgets.vehicle.VehicleInputView;
import hik.business.ga.webapp.entry.IWebAppEntry;

import java.util.HashMap;
import java.util.Map;

public class VehicleInquiryResultActivity extends BaseBarActivity {

    private IWebAppEntry webAppEntry;
    private IPortalEntry portalEntry;

    private TextView resultTv;
    private VehicleInputView resultPlateNo;
    private ImageView onControlIcon;
    private LinearLayout alarmDetailLy;
    private TextView alarmNameTv;
    private TextView alarmTypeTv;
    private TextView alarmReasonTv;
    private TextView checkDetailTv;
    private ImageView vehicleIv;

    private String plateColor;
    private String plateNo;
    private VehicleQueryModel vehicleQueryModel;
    /**
     * Code-to-label maps fetched from the portal. Either may be null, so showAlarmLayout falls
     * back to printing the raw codes.
     */
    private Map<String, String> deployTypeDic, deployReasonDic;
    /**
     * Kept so hideLoadDialog can dismiss the dialog. It is cleared to null afterwards, so a
     * repeated hide does nothing.
     */
    private LoadingDialog mLoadingDialog;

    /**
     * The extra keys must match the ones read in initView. The colour is expected as one of the
     * Chinese names that tranColor recognises.
     */
    public static void StartInpuiryResultActivity(Activity activity, String plateColor, String plateNumber) {
        Intent intent = new Intent(activity, VehicleInquiryResultActivity.class);
        intent.putExtra("plate_color", plateColor);
        intent.putExtra("plate_number", plateNumber);
        activity.startActivity(intent);
    }

    public void showLoadDialog() {
        mLoadingDialog = DialogUtil.createWaitingDialog(this);
        mLoadingDialog.show();
    }

    /**
     * The null check makes a second call, or a call before any dialog was shown, a no-op.
     */
    public void hideLoadDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vehicle_inquiry_result;
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        initView();
        initData();
    }

    private void initView() {
        resultTv = findViewById(R.id.vehicle_result_tip);
        resultPlateNo = findViewById(R.id.vehicle_result_edit);
        onControlIcon = findViewById(R.id.vehicle_result_on_control);
        alarmDetailLy = findViewById(R.id.vehicle_result_alarm_detail);
        alarmNameTv = findViewById(R.id.vehicle_result_alarm_name);
        alarmTypeTv = findViewById(R.id.vehicle_result_alarm_type);
        alarmReasonTv = findViewById(R.id.vehicle_result_alarm_reason);
        checkDetailTv = findViewById(R.id.vehicle_result_confirm);
        vehicleIv = findViewById(R.id.vehicle_result_icon);
        // Both entries are resolved here because portalEntry is used just below and again in
        // initData, which onCreated runs after initView.
        webAppEntry = RouteManager.getInstance().getEntry(IWebAppEntry.class);
        portalEntry = RouteManager.getInstance().getEntry(IPortalEntry.class);
        // The colour extra must be present: a switch on a null String throws NullPointerException
        // inside tranColor.
        plateColor = tranColor(getIntent().getStringExtra("plate_color"));
        plateNo = getIntent().getStringExtra("plate_number");
        // INVISIBLE rather than GONE keeps the icon's space, so the rest of the layout does not
        // shift when it is hidden.
        if (portalEntry.needOpenDst()) {
            vehicleIv.setVisibility(View.INVISIBLE);
        } else {
            vehicleIv.setVisibility(View.VISIBLE);
        }
        setWhiteTitleTheme();
        setTitleText(getResources().getString(R.string.ga_scan_scan_result));
    }

    private void initData() {
        deployTypeDic = portalEntry.getDictionary("balarm.deploy_type");
        deployReasonDic = portalEntry.getDictionary("balarm.ivehicle_surveillance_reason");
        resultPlateNo.setText(plateNo);
        // The plate is shown read-only here; it can only be changed by going back to the input
        // screen.
        resultPlateNo.setEnabled(false);
        vehicleQueryModel = new VehicleQueryModel(new VehicleQueryModel.VehicleQueryCallback() {
            @Override
            public void onResult(VehicleQueryResponseBean response) {
                // A null response and an empty list are both treated as "not deployed". Otherwise
                // only the first list element is displayed.
                if (response == null || response.list.isEmpty()) {
                    showNotAlarmLayout();
                } else {
                    showAlarmLayout(response);
                }
            }

            @Override
            public void onError(String error, String errorDetail) {
                showErrorLayout(error);
            }

            @Override
            public void onFinish() {
                hideLoadDialog();
            }
        });
        // The dialog is shown before the query starts, so onFinish always has a dialog to close.
        showLoadDialog();
        vehicleQueryModel.queryIvehicleByParam(plateColor, plateNo);
    }

    public void onClick(View view) {
        if (view.getId() == R.id.vehicle_result_confirm) {
            // The plate is checked again before leaving. An invalid plate shows a toast and the
            // screen stays open.
            if (!PlateUtil.isVehiclePlate(plateNo)) {
                ToastUtil.showToast(VehicleInquiryResultActivity.this, getResources().getString(R.string.ga_scan_pls_vehicle_error));
                return;
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("plateNo", plateNo);
            // Looks up the downloaded vehicle plugin path and hands it, the fixed mode value 1 and
            // a params map carrying plateNo to webAppEntry. The plugin then opens for this plate.
            String downloadedPluginPath = portalEntry.getDownloadedPluginPath
                    (MenuTempConstants.MENU_VEHICLE_NAME);
            webAppEntry.gotoDownloadPlugin(this, MenuTempConstants.MENU_VEHICLE_NAME,
                    downloadedPluginPath, 1, params);
        } else if (view.getId() == R.id.vehicle_result_continue) {
            // If the manual input screen is still alive, it is finished as well, so both screens
            // close together.
            ManualInputVehicleActivity manualInputVehicleActivity =
                    ManualInputVehicleActivity.getManualInputVehicleActivity();
            if (null != manualInputVehicleActivity) {
                manualInputVehicleActivity.finish();
            }
            finish();
        }

    }

    /**
     * Uses only the first alarm record. For the type and reason, the dictionary label replaces the
     * code when present. For example, a deployType of "1" shows its mapped label if deployTypeDic
     * contains "1", and shows "1" itself if the key is missing or the map is null.
     */
    private void showAlarmLayout(VehicleQueryResponseBean response) {
        alarmDetailLy.setVisibility(View.VISIBLE);
        onControlIcon.setVisibility(View.VISIBLE);
        resultTv.setText(getResources().getString(R.string.ga_scan_deploy_vehicle));
        resultTv.setTextColor(ContextCompat.getColor(this, R.color.ga_scan_text_red));
        alarmNameTv.setText(response.list.get(0).deployName);
        if (deployTypeDic != null && deployTypeDic.containsKey(response.list.get(0).deployType)) {
            alarmTypeTv.setText(deployTypeDic.get(response.list.get(0).deployType));
        } else {
            alarmTypeTv.setText(response.list.get(0).deployType);
        }

        if (deployReasonDic != null && deployReasonDic.containsKey(response.list.get(0).deployReason)) {
            alarmReasonTv.setText(deployReasonDic.get(response.list.get(0).deployReason));
        } else {
            alarmReasonTv.setText(response.list.get(0).deployReason);
        }
    }

    /**
     * With the alarm block hidden, the confirm view gets a 20dp top margin, converted to pixels by
     * dip2px. The cast requires its parent to be a RelativeLayout.
     */
    private void showNotAlarmLayout() {
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) checkDetailTv.getLayoutParams();
        params.setMargins(0, DisplayUtil.dip2px(this, 20), 0, 0);
        checkDetailTv.setLayoutParams(params);
        alarmDetailLy.setVisibility(View.GONE);
        onControlIcon.setVisibility(View.GONE);
        resultTv.setText(getResources().getString(R.string.ga_scan_not_deploy_vehicle));
        resultTv.setTextColor(ContextCompat.getColor(this, R.color.ga_scan_text_gray_color));
    }

    /**
     * The model's error text appears only as a toast, while the result line shows the fixed
     * inquiry-failed string in red.
     */
    private void showErrorLayout(String error) {
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) checkDetailTv.getLayoutParams();
        params.setMargins(0, DisplayUtil.dip2px(this, 20), 0, 0);
        checkDetailTv.setLayoutParams(params);
        alarmDetailLy.setVisibility(View.GONE);
        onControlIcon.setVisibility(View.GONE);
        ToastUtil.showToast(this, error);
        resultTv.setText(getString(R.string.ga_scan_inquiry_failed));
        resultTv.setTextColor(ContextCompat.getColor(this, R.color.ga_scan_text_red));
    }

    /**
     * Maps the Chinese colour names to English words: for example "蓝色" becomes "blue". There is no
     * default case, so any other value returns "" and that empty string is sent as the colour.
     */
    private String tranColor(String color) {
        String engColor = "";
        switch (color) {
            case "白色":
                engColor = "white";
                break;
            case "黑色":
                engColor = "black";
                break;
            case "蓝色":
                engColor = "blue";
                break;
            case "绿色":
                engColor = "green";
                break;
            case "黄色":
                engColor = "yellow";
                break;
            case "其他":
                engColor = "other";
                break;
        }
        return engColor;

    }


}
