/*
 * Shows the open-source licenses through TextActivity by supplying its title string and raw text
 * resource.
 */
package hik.business.ga.portal.setting.views.activity;

import hik.business.ga.portal.R;

public class OpenSourceLicensesActivity extends TextActivity {

    @Override
    protected int getTitleId() {
        return R.string.ga_portal_setting_open_source;
    }

    @Override
    protected int getTextRawId() {
        return R.raw.ga_portal_open_source_licenses;
    }
}
