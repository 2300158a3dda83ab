/*
 * Lets the user type a plate and pick its color, then opens VehicleInquiryResultActivity with both
 * values. While the page exists it publishes itself in a static field so other code can reach the
 * open page, and onDestroy clears that field again.
 */
package hik.business.ga.scan.core.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import hik.business.ga.common.base.BaseBarActivity;
import hik.business.ga.common.utils.ToastUtil;
import hik.business.ga.scan.R;
import hik.business.ga.scan.core.widgets.vehicle.VehicleInputView;

/**
 * 手动输入车牌和车牌颜色，查询布控.
 */
public class ManualInputVehicleActivity extends BaseBarActivity {

    /**
     * Set in onCreated and cleared in onDestroy only while it still points to this instance, so
     * destroying an older page does not unset a newer one.
     */
    private static ManualInputVehicleActivity sInstance;

    private VehicleInputView mPlateView;

    private RadioGroup mColorGroup;

    /** 打开中的输入页，没有时为null. */
    public static ManualInputVehicleActivity getManualInputVehicleActivity() {
        return sInstance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ga_scan_activity_manual_input;
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        sInstance = this;
        setTitleText(getString(R.string.ga_scan_manual_input));
        setWhiteTitleTheme();
        mPlateView = findViewById(R.id.ga_scan_plate_input);
        mColorGroup = findViewById(R.id.ga_scan_plate_color);
        findViewById(R.id.ga_scan_query).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed, so whitespace-only input counts as empty and shows the
                // prompt toast instead of starting a query.
                String plate = mPlateView.getText().toString().trim();
                if (TextUtils.isEmpty(plate)) {
                    ToastUtil.showToast(ManualInputVehicleActivity.this, getString(R.string.ga_scan_pls_input_plate));
                    return;
                }
                // The value sent is the visible label text of the checked radio button, so
                // changing that label text in the layout changes the query value.
                String color = ((RadioButton) findViewById(mColorGroup.getCheckedRadioButtonId())).getText().toString();
                VehicleInquiryResultActivity.StartInpuiryResultActivity(ManualInputVehicleActivity.this, color, plate);
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (sInstance == this) {
            sInstance = null;
        }
        super.onDestroy();
    }
}
