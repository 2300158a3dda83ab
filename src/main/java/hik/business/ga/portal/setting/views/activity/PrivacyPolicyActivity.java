/*
 * Shows the privacy policy through TextActivity, giving only its title and raw text resource.
 */
package hik.business.ga.portal.setting.views.activity;

import hik.business.ga.portal.R;

public class PrivacyPolicyActivity extends TextActivity {

    @Override
    protected int getTitleId() {
        return R.string.ga_portal_setting_privacy_policy;
    }

    @Override
    protected int getTextRawId() {
        return R.raw.ga_portal_privacy_policy;
    }
}
