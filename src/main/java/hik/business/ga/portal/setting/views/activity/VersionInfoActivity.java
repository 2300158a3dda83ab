/*
 * Shows the about screen: once the base activity has inflated the layout named by getLayoutId,
 * onCreated sets the title, the white title theme and the version text. The explanation row
 * appears only when the DSTModel flag is open. Three click handlers each open a separate document
 * screen.
 */
package hik.business.ga.portal.setting.views.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hik.business.ga.common.base.BaseBarActivity;
import hik.business.ga.portal.R;
import hik.business.ga.portal.dst.DSTModel;

public class VersionInfoActivity extends BaseBarActivity {

    private TextView versionTv;
    private RelativeLayout explainRl;

    @Override
    protected int getLayoutId() {
        return R.layout.ga_portal_activity_version_info;
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        setUpView();
    }

    /**
     * 初始化视图
     */
    private void setUpView() {
        setTitleText(getResources().getString(R.string.ga_portal_setting_about_versioninfo));
        setWhiteTitleTheme();
        versionTv = findViewById(R.id.about_app_build_txt);
        explainRl = findViewById(R.id.explainRl);
        // The version is a fixed literal rather than read from package info, so it has to be
        // edited by hand whenever the release number changes.
        versionTv.setText("1.1.3");
        // Visibility is set in both branches, so the row's layout default never matters. GONE also
        // gives its space back to the views around it.
        if(DSTModel.getInstance().getDstOpen()) {
            explainRl.setVisibility(View.VISIBLE);
        }else{
            explainRl.setVisibility(View.GONE);
        }

    }


    /**
     * Public with a single View parameter, the signature a layout android:onClick handler needs.
     * It opens the open-source licences screen with an explicit intent and passes no extras.
     */
    public void softwareStatementClick(View view) {
        Intent intent = new Intent(this, OpenSourceLicensesActivity.class);
        startActivity(intent);
    }

    public void licenseAgreementClick(View view) {
        Intent intent = new Intent(this, LicenseAgreementActivity.class);
        startActivity(intent);
    }

    public void privacyPolicyClick(View view) {
        Intent intent = new Intent(this, PrivacyPolicyActivity.class);
        startActivity(intent);
    }
}
