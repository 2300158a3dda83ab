/*
 * Reads per-user notification switches and the face similarity threshold from shared preferences.
 * Each value is stored under its setting key, an underscore and the user id. Every boolean getter
 * goes through isOn, so a switch that was never written reads as on. The threshold getter returns
 * a string that defaults to "0". Writers must use the same key format: for example, RECEIVE_FACE
 * for user "u1" is stored at "MSG_SETTING_RECEIVE_FACE_u1".
 */
package hik.business.ga.message.utils;

import hik.business.ga.common.utils.AppUtil;
import hik.business.ga.common.utils.SharePrefenceUtil;

/**
 * 每个用户的消息设置，存为"键_用户id"；开关默认打开，人脸阈值默认"0"（全部接收）.
 */
public class MessageSettingsUtil {

    /**
     * These key prefixes must stay unchanged, or values already stored under them can no longer be
     * found.
     */
    public static final String RECEIVE_MSG = "MSG_SETTING_RECEIVE_MSG";
    public static final String RECEIVE_FACE = "MSG_SETTING_RECEIVE_FACE";
    public static final String RECEIVE_CAR = "MSG_SETTING_RECEIVE_CAR";
    public static final String RECEIVE_DEVICE = "MSG_SETTING_RECEIVE_DEVICE";
    public static final String RECEIVE_AI = "MSG_SETTING_RECEIVE_AI";
    public static final String SOUND = "MSG_SETTING_SOUND";
    public static final String VIBRATE = "MSG_SETTING_VIBRATE";
    public static final String FACE_SOUND = "MSG_SETTING_FACE_SOUND";
    public static final String FACE_VIBRATE = "MSG_SETTING_FACE_VIBRATE";
    public static final String CAR_SOUND = "MSG_SETTING_CAR_SOUND";
    public static final String CAR_VIBRATE = "MSG_SETTING_CAR_VIBRATE";
    public static final String DEVICE_SOUND = "MSG_SETTING_DEVICE_SOUND";
    public static final String DEVICE_VIBRATE = "MSG_SETTING_DEVICE_VIBRATE";
    public static final String AI_SOUND = "MSG_SETTING_AI_SOUND";
    public static final String AI_VIBRATE = "MSG_SETTING_AI_VIBRATE";
    public static final String FACE_VALVE = "MSG_SETTING_FACE_VALVE";

    /**
     * A null userId is joined as the text "null", giving a key such as "MSG_SETTING_SOUND_null",
     * which is shared by every such call.
     */
    private static boolean isOn(String userId, String key) {
        // true is the default for a missing entry, so every switch starts on.
        return SharePrefenceUtil.getValue(AppUtil.getContext(), key + "_" + userId, true);
    }

    /** 接收报警消息 */
    public static boolean isReceiveMsgNotification(String userId) {
        // Read on its own; this class does not combine the global switch with the per-type
        // switches.
        return isOn(userId, RECEIVE_MSG);
    }

    /** 接收人脸报警 */
    public static boolean isReceiveFaceMsgNotification(String userId) {
        return isOn(userId, RECEIVE_FACE);
    }

    /** 接收车辆报警 */
    public static boolean isReceiveCarMsgNotification(String userId) {
        return isOn(userId, RECEIVE_CAR);
    }

    /** 接收设备报警 */
    public static boolean isReceiveDeviceMsgNotification(String userId) {
        return isOn(userId, RECEIVE_DEVICE);
    }

    /** 接收智能分析报警 */
    public static boolean isReceiveAIMsgNotification(String userId) {
        return isOn(userId, RECEIVE_AI);
    }

    /** 报警声音 */
    public static boolean isMsgNotificationSound(String userId) {
        // The general sound switch and the per-type sound switches are separate keys and are read
        // independently.
        return isOn(userId, SOUND);
    }

    /** 报警震动 */
    public static boolean isMsgNotificationVibrate(String userId) {
        return isOn(userId, VIBRATE);
    }

    /** 人脸报警声音 */
    public static boolean isFaceMsgNotificationSound(String userId) {
        return isOn(userId, FACE_SOUND);
    }

    /** 人脸报警震动 */
    public static boolean isFaceMsgNotificationVibrate(String userId) {
        return isOn(userId, FACE_VIBRATE);
    }

    /** 车辆报警声音 */
    public static boolean isCarMsgNotificationSound(String userId) {
        return isOn(userId, CAR_SOUND);
    }

    /** 车辆报警震动 */
    public static boolean isCarMsgNotificationVibrate(String userId) {
        return isOn(userId, CAR_VIBRATE);
    }

    /** 设备报警声音 */
    public static boolean isDeviceMsgNotificationSound(String userId) {
        return isOn(userId, DEVICE_SOUND);
    }

    /** 设备报警震动 */
    public static boolean isDeviceMsgNotificationVibrate(String userId) {
        return isOn(userId, DEVICE_VIBRATE);
    }

    /** 智能分析报警声音 */
    public static boolean isAIMsgNotificationSound(String userId) {
        return isOn(userId, AI_SOUND);
    }

    /** 智能分析报警震动 */
    public static boolean isAIMsgNotificationVibrate(String userId) {
        return isOn(userId, AI_VIBRATE);
    }

    /** 人脸报警的相似度阈值（百分数） */
    public static String isReceiveFaceMsgNotificationValve(String userId) {
        // The threshold is returned as stored, as text, so callers must parse it. "0" means no
        // face alarm is filtered out.
        return SharePrefenceUtil.getValue(AppUtil.getContext(), FACE_VALVE + "_" + userId, "0");
    }
}
