/*
 * Callbacks through one gesture: onStart on touch down, onChange per added cell, onComplete on
 * release, onClear after the reset delay.
 */
package hik.business.ga.common.widgets.patternlocker;

import java.util.List;

/**
 * 手势绘制过程的监听；pattern为经过的格子序号（0-8，按行）.
 */
public interface OnPatternChangeListener {

    void onStart(PatternLockerView view);

    void onChange(PatternLockerView view, List<Integer> pattern);

    void onComplete(PatternLockerView view, List<Integer> pattern);

    void onClear(PatternLockerView view);
}
