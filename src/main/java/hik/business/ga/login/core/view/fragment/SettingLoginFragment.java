/*
 * Turns gesture login on or off for the last logged-in user. Switching on shows the locker, and
 * onComplete accepts a gesture only if it covers at least four cells and is drawn the same way
 * twice; it then saves the gesture and sets the enabled flag. Switching off is held back: the
 * switch is put back on and NewConfirmPatternActivity opens for a result, and only RESULT_OK
 * clears the flag and the gesture. The switch's meaning is always checked against PatternLockUtils
 * through isPatternOn.
 */
package hik.business.ga.login.core.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import hik.business.ga.common.utils.PatternLockUtils;
import hik.business.ga.login.R;
import hik.business.ga.login.core.model.LoginModel;
import hik.business.ga.login.core.view.NewConfirmPatternActivity;
import hik.business.ga.common.widgets.patternlocker.OnPatternChangeListener;
import hik.business.ga.common.widgets.patternlocker.PatternLockerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录设置：打开手势登录时画两次新手势；关闭时先在NewConfirmPatternActivity确认旧手势.
 */
public class SettingLoginFragment extends Fragment implements OnPatternChangeListener {

    /**
     * Request code matched in onActivityResult to recognise the confirm screen's answer.
     */
    public static final int REQUEST_CONFIRM_PATTERN = 200;

    /** 手势至少经过的格子数 */
    public static final int MIN_CELLS = 4;

    private Switch mSwitch;

    private TextView mMsgTv;

    private PatternLockerView mLockerView;

    /**
     * The first drawing waiting for confirmation; null means the next valid drawing is treated as
     * the first.
     */
    private List<Integer> mFirstPattern;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ga_login_fragment_setting_login, container, false);
        mSwitch = view.findViewById(R.id.ga_login_pattern_switch);
        mMsgTv = view.findViewById(R.id.ga_login_setting_msg);
        mLockerView = view.findViewById(R.id.ga_login_setting_locker);
        mLockerView.setOnPatternChangedListener(this);
        // Set before the listener is attached, so the initial state does not trigger it.
        mSwitch.setChecked(isPatternOn());
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ignores changes that already match the stored state, such as the setChecked
                // calls made in this class. Without this guard they would reopen the locker or the
                // confirm screen.
                if (isChecked == isPatternOn()) {
                    return;
                }
                if (isChecked) {
                    mFirstPattern = null;
                    showLocker(R.string.ga_login_draw_new_pattern);
                } else {
                    // 关闭前先确认旧手势
                    mSwitch.setChecked(true);
                    // The switch was set back to on just above, so it stays on unless the old
                    // gesture is confirmed. That nested change returns at the guard because the
                    // gesture is still on.
                    Intent intent = new Intent(getActivity(), NewConfirmPatternActivity.class);
                    intent.putExtra("from", SettingLoginFragment.class.getSimpleName());
                    startActivityForResult(intent, REQUEST_CONFIRM_PATTERN);
                }
            }
        });
        return view;
    }

    private String userId() {
        // Requires a saved last user: getUserInfo returns null otherwise, and this call would
        // throw.
        return LoginModel.getInstance().getUserInfo().getUserId();
    }

    private boolean isPatternOn() {
        return PatternLockUtils.isPatternUsed(getContext(), userId()) && PatternLockUtils.hasPattern(getContext(), userId());
    }

    private void showLocker(int msgId) {
        mLockerView.setVisibility(View.VISIBLE);
        mMsgTv.setText(msgId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CONFIRM_PATTERN && resultCode == Activity.RESULT_OK) {
            // The flag and the gesture are cleared before unchecking, so the switch listener sees
            // the gesture as off and returns at its guard.
            PatternLockUtils.setPatternUsed(getContext(), userId(), false);
            PatternLockUtils.clearPattern(getContext(), userId());
            mSwitch.setChecked(false);
            mMsgTv.setText(R.string.ga_login_pattern_closed);
        }
    }

    @Override
    public void onComplete(PatternLockerView view, List<Integer> pattern) {
        // Example: a three-cell gesture is shown in the error state and rejected, and any first
        // drawing already stored is kept.
        if (pattern.size() < MIN_CELLS) {
            view.updateStatus(true);
            mMsgTv.setText(R.string.ga_login_pattern_too_short);
        } else if (mFirstPattern == null) {
            // Copied so that later changes to the list passed in cannot alter the stored first
            // drawing.
            mFirstPattern = new ArrayList<>(pattern);
            mMsgTv.setText(R.string.ga_login_draw_pattern_again);
        } else if (mFirstPattern.equals(pattern)) {
            PatternLockUtils.savePattern(getContext(), userId(), pattern);
            PatternLockUtils.setPatternUsed(getContext(), userId(), true);
            mLockerView.setVisibility(View.GONE);
            mMsgTv.setText(R.string.ga_login_pattern_set);
        } else {
            view.updateStatus(true);
            // A mismatch starts over from the first drawing.
            mFirstPattern = null;
            mMsgTv.setText(R.string.ga_login_pattern_not_same);
        }
    }

    @Override
    public void onStart(PatternLockerView view) {
    }

    @Override
    public void onChange(PatternLockerView view, List<Integer> pattern) {
    }

    @Override
    public void onClear(PatternLockerView view) {
    }
}
