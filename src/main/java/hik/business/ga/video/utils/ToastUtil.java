/*
 * Lets video code show a toast by passing only the text, with AppUtil supplying the app context.
 */
package hik.business.ga.video.utils;

import hik.business.ga.common.utils.AppUtil;

/**
 * 视频模块的Toast.
 */
public class ToastUtil {

    public static void showToast(String text) {
        hik.business.ga.common.utils.ToastUtil.showToast(AppUtil.getContext(), text);
    }
}
