/*
 * Shows the license agreement through TextActivity by supplying its title string and raw text
 * resource.
 */
package hik.business.ga.portal.setting.views.activity;

import hik.business.ga.portal.R;

public class LicenseAgreementActivity extends TextActivity {

    @Override
    protected int getTitleId() {
        return R.string.ga_portal_setting_license_agreement;
    }

    @Override
    protected int getTextRawId() {
        return R.raw.ga_portal_license_agreement;
    }
}
