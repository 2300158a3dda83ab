/*
 * Singleton reading the daylight-saving display switch from shared preferences. The value is read
 * again on every call, so a change shows up at once, and an unset switch reads as off.
 */
package hik.business.ga.portal.dst;

import hik.business.ga.common.bean.Constants;
import hik.business.ga.common.utils.AppUtil;
import hik.business.ga.common.utils.SharePrefenceUtil;

/**
 * 夏令时显示开关（"SP_OPENDST"）.
 */
public class DSTModel {

    private static final DSTModel INSTANCE = new DSTModel();

    public static DSTModel getInstance() {
        return INSTANCE;
    }

    public boolean getDstOpen() {
        return SharePrefenceUtil.getValue(AppUtil.getContext(), Constants.SP_OPENDST, false);
    }
}
