/*
 * Counts gesture attempts against the gesture saved for the last logged-in user and prepares the
 * message to show after each attempt. Callers call validateForChecking, then read isOk, isFinish
 * and getMessage.
 */
package hik.business.ga.login.core.view;

import hik.business.ga.common.utils.AppUtil;
import hik.business.ga.common.utils.PatternLockUtils;
import hik.business.ga.login.R;
import hik.business.ga.login.core.bean.UserInfosResponseBean;
import hik.business.ga.login.core.model.LoginModel;

import java.util.List;

/**
 * 校验手势：与最后登录用户保存的手势比较，错误次数用完后结束.
 */
public class PatternHelper {

    public static final int MAX_WRONG_TIMES = 5;

    /**
     * Never reset, so the limit counts across the whole life of this helper.
     */
    private int wrongTimes = 0;

    private boolean ok = false;

    private String message = "";

    public void validateForChecking(List<Integer> pattern) {
        UserInfosResponseBean.UserInfo user = LoginModel.getInstance().getUserInfo();
        // With no saved user, every attempt counts as wrong.
        ok = user != null && PatternLockUtils.checkPattern(AppUtil.getContext(), user.getUserId(), pattern);
        if (ok) {
            message = AppUtil.getContext().getString(R.string.ga_login_pattern_right);
        } else {
            wrongTimes++;
            // Example: after the second wrong try the message shows 5 - 2 = 3 tries left; the
            // fifth wrong try shows the too-many message instead.
            message = isFinish()
                    ? AppUtil.getContext().getString(R.string.ga_login_pattern_too_many_wrong)
                    : AppUtil.getContext().getString(R.string.ga_login_pattern_wrong, MAX_WRONG_TIMES - wrongTimes);
        }
    }

    public boolean isOk() {
        return ok;
    }

    /** 手势正确，或错误次数已用完. */
    public boolean isFinish() {
        return ok || wrongTimes >= MAX_WRONG_TIMES;
    }

    public String getMessage() {
        return message;
    }
}
