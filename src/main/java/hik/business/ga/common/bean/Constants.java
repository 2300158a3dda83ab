/*
 * Gathers shared constants, all read-only except TOUCH_TIME. They cover string keys (many prefixed
 * SP_) for login, token, server-address, plug-in and password-change data, plus integer page tags
 * and server result codes. They also hold two action names and timing values. TOUCH_TIME is the
 * one piece of shared mutable state.
 */
package hik.business.ga.common.bean;

/**
 * 常量类
 * Constants
 *
 */
public class Constants {

    /**
     * 软件支持的主BR版本号
     */
    public static final String BR_VERSION_6_3_0 = "V6.3.0";

    /**
     * Most keys in this class have a value that equals the constant's own name. Changing a value
     * means code using the old string and code using the constant stop matching.
     */
    public static final String SP_APP_UPDATE_INFO_STRING = "SP_APP_UPDATE_INFO_STRING";
    public static final String SP_APP_DOWNLOAD_STRING = "SP_APP_DOWNLOAD_STRING";
    public static final String LIFE_TIME = "LIFE_TIME";
    public static final String PLATFORM_REQUIRE_LEVEL = "PLATFORM_REQUIRE_LEVEL";
    public static final String IS_CAN_POP_UPDATE_DIALOG = "IS_CAN_POP_UPDATE_DIALOG";
    public static final String IS_HAVE_NEW_VERSION = "IS_HAVE_NEW_VERSION";
    public static final String SP_IS_HTTP_PLATFORM = "SP_IS_HTTP_PLATFORM";
    public static final String IS_INTERNET = "IS_INTERNET";
    /**
     * The KMS keys form one group: port, IP, username, password and pool id. They are separate
     * keys, so each one is read or written on its own.
     */
    public static final String SP_KMS_PORT = "SP_KMS_PORT";
    public static final String SP_KMS_IP = "SP_KMS_IP";
    public static final String SP_KMS_USERNAME = "SP_KMS_USERNAME";
    public static final String SP_KMS_PASSWORD = "SP_KMS_PASSWORD";
    public static final String SP_KMS_POOLID = "SP_KMS_POOLID";

    /**
     * These keys come as address/port pairs for four channels: talk, notify, stream and HTTP. Keep
     * each pair together when adding or renaming one.
     */
    public static final String MAG_TALK_ADDR = "MAG_TALK_ADDR";
    public static final String MAG_TALK_PORT = "MAG_TALK_PORT";
    public static final String MAG_NOTIFY_ADDR = "MAG_NOTIFY_ADDR";
    public static final String MAG_NOTIFY_PORT = "MAG_NOTIFY_PORT";
    public static final String MAG_STREAM_ADDR = "MAG_STREAM_ADDR";
    public static final String MAG_STREAM_PORT = "MAG_STREAM_PORT";
    public static final String MAG_HTTP_ADDR = "MAG_HTTP_ADDR";
    public static final String MAG_HTTP_PORT = "MAG_HTTP_PORT";

    /**
     * Another address/port pair, this one for push.
     */
    public static final String PUSH_ADDR = "PUSH_ADDR";
    public static final String PUSH_PORT = "PUSH_PORT";

    /**
     * The address/port pair for PPSV, following the same pattern as the pairs above.
     */
    public static final String SP_PPSV_IP = "SP_PPSV_IP";
    public static final String SP_PPSV_PORT = "SP_PPSV_PORT";

    /**
     * 常用插件信息
     */
    public static final String IS_OPEN_DEFAULT_PLUG_TAG = "IS_OPEN_DEFAULT_PLUG_TAG";
    /**
     * These flag keys hold plug-in settings, as the comment above the group notes.
     */
    public static final String IS_START_MSG_PLUG_TAG = "IS_START_MSG_PLUG_TAG";
    public static final String IS_OPEN_VMD_TAG = "IS_OPEN_VMD_TAG";

    // 跳转管理页面时传递参数
    public static final int BACK_FROM_MANGER_TAG = 998;
    /**
     * The four page tags use the distinct ints 996 to 999. A receiver tells the outcomes apart
     * only by value, so reusing a number would make two of them indistinguishable.
     */
    public static final int GO_TO_CHANG_PASSWORD = 996;
    public static final int LOGOUT_TAG = 999;
    // key：我的插件返回标识
    public static final int BACK_FROM_MANGER_DETAIL_TAG = 997;

    /**
     * The domain id key is a single string key, stored apart from the login data keys.
     */
    public static final String SP_DOMAIN_ID = "SP_DOMAIN_ID";

    //notification标识
    public static final String IS_NOTIFICATION = "IS_NOTIFICATION";

    /**
     * IS_FROM_LOGIN follows the name-equals-value pattern. The two watermark keys below do not.
     */
    public static final String IS_FROM_LOGIN = "IS_FROM_LOGIN";
    /**
     * These two values are dotted lower-case names, not copies of the constant name. Any lookup
     * must use the exact dotted form.
     */
    public static final String VIDEO_WATER_TYPE = "common.watermark.video";
    public static final String WATER_TYPE = "common.watermark.page";
    /**
     * Three address keys are kept apart: login, store and current login. Each one can hold a
     * different address.
     */
    public static final String SP_LOGIN_ADDRESS = "SP_LOGIN_ADDRESS";
    public static final String SP_STORE_ADDRESS = "SP_STORE_ADDRESS";
    public static final String CURRENT_LOGIN_ADDRESS = "CURRENT_LOGIN_ADDRESS";
    public static final String CURRENT_LOGIN_PASSWORD_LEVEL = "CURRENT_LOGIN_PASSWORD_LEVEL";

    /**
     * The encryption key name is only a label. It holds no key material.
     */
    public static final String SP_ENCRYPT_INFO = "SP_ENCRYPT_INFO";

    //解析XML错误
    public static final String PARSE_FAIL = "100";
    /**
     * PARSE_FAIL ("100") and NET_REQUEST_FAIL ("999") are Strings. The int codes below, such as
     * NET_PARAMS_ERROR_100 = 100, are a different type, so "100" never equals 100 without
     * converting one side.
     */
    public static final String NET_REQUEST_FAIL = "999";
    //解析XML错误
    public static final String PARSE_FAIL_STR = "解析XML错误";
    /**
     * The auto-login flag has its own session id key in SP_AUTO_SESSIONID, separate from
     * SP_SESSION_ID below.
     */
    public static final String SP_IS_AUTO_LOGIN = "SP_IS_AUTO_LOGIN";
    //SP_Auto_SessionID
    public static final String SP_AUTO_SESSIONID = "SP_AUTO_SESSIONID";

    public static final String SP_USER_AUTHORITY = "SP_USER_AUTHORITY";

    /**
     * The session id key is distinct from the auto-login session key above. Both can exist at
     * once.
     */
    public static final String SP_SESSION_ID = "SP_SESSION_ID";

    /**
     * Three token-related keys, each stored on its own.
     */
    public static final String SP_RF = "SP_RF";
    public static final String SP_TOKEN = "SP_TOKEN";
    public static final String SP_OPENDST = "SP_OPENDST";

    //扫一扫标识
    public static final String QR_RESULT_STR = "QR_RESULT_STR";
    /**
     * Its value is lower case, unlike its neighbours, so callers must use this exact spelling.
     */
    public static final String EXT_RELOGIN = "ext_relogin";
    //登录服务器
    public static final String SP_LOGIN_INFO = "SP_LOGIN_INFO";
    /**
     * XML and JSON login data sit under two keys next to SP_LOGIN_INFO. Writing one key does not
     * change the others.
     */
    public static final String SP_LOGIN_XML_INFO = "SP_LOGIN_XML_INFO";
    public static final String SP_LOGIN_JSON_INFO = "SP_LOGIN_JSON_INFO";
    //需要更新Token
    public static final String SP_IS_NEED_TOKEN = "SP_IS_NEED_TOKEN";
    /**
     * Function authorities, roles and the login token each get their own key, so they can be read
     * one at a time.
     */
    public static final String SP_LOGIN_FUNCTIONAUTHS = "SP_LOGIN_FUNCTIONAUTHS";
    public static final String SP_LOGIN_ROLES = "SP_LOGIN_ROLES";
    public static final String SP_LOGIN_TOKEN = "SP_LOGIN_TOKEN";
    public static final String SP_IS_FIRST_START = "SP_IS_FIRST_START";
    /**
     * PLUG_INFO_LIST and PLUG_INFO are different keys, one for the list and one for a single
     * entry. Confusing them reads the wrong value.
     */
    public static final String PLUG_INFO_LIST = "PLUG_INFO_LIST";
    public static final String PLUG_INFO = "PLUG_INFO";
    public static final String SP_BR_VERSION = "SP_BR_VERSION";
    public static final String SP_QUERY_MENU = "SP_QUERY_MENU";
    //日志是否写入日志文件
    public static final String SP_LOG2FILE = "SP_LOG2FILE";
    /**
     * The user name key is separate from the SP_USER_INFO key below.
     */
    public static final String SP_USER_NAME = "SP_USER_NAME";
    //用户信息
    public static final String SP_USER_INFO = "SP_USER_INFO";
    //短信开关
    public static final String SP_IS_MESSAGE_SWITCH_OPEN = "SP_IS_MESSAGE_SWITCH_OPEN";
    //平台IP
    public static final String SP_ADDRESS = "SP_ADDRESS";

    /**
     * 门禁测温当前登录类型（市局 省厅 公安部）
     */
    public static final String CURR_PLATFORM = "CURR_PLATFORM";

    /**
     * 门禁测温当前登录类型（模拟登录 正式登录）
     */
    public static final String CURR_USER_TYPE = "CURR_USER_TYPE";

    /**
     * 门禁测温当前登录用户名
     */
    public static final String CURR_USERNAME = "CURR_USERNAME";

    /**
     * 门禁测温当前登录密码
     */
    public static final String CURR_PASSWORD = "CURR_PASSWORD";

    /**
     * app平台netId
     */
    public static final String SP_APP_NET_ID = "SP_APP_NET_ID";

    /**
     * The device index code key follows the same name-equals-value pattern.
     */
    public static final String SP_DEVICE_INDEX_CODE = "SP_DEVICE_INDEX_CODE";

    //用户名字段
    public static final String MODIFY_PASSWORD_USER_NAMKE = "MODIFY_PASSWORD_USER_NAME";
    //原密码字段
    public static final String MODIFY_PASSWORD_OLD_PASSWORD = "MODIFY_PASSWORD_OLD_PASSWORD";
    //ID字段
    public static final String MODIFY_PASSWORD_ID = "MODIFY_PASSWORD_ID";

    /**
     * 用户已经冻结，240
     */
    public static final int NET_USER_IS_FORSEN_240 = 240;
    /**
     * 用户已经登录 ，241
     */
    public static final int NET_USER_HAS_LOGIN_241 = 241;
    /**
     * 用户名或密码错误 220
     */
    public static final int NET_USER_NOT_EXIST_220 = 220;
    /**
     * 密码错误 221
     */
    public static final int NET_PWD_ERROR_221 = 221;

    /**
     * 参数错误 100
     */
    public static final int NET_PARAMS_ERROR_100 = 100;
    /**
     * 登录异常 230
     */
    public static final int NET_LOGIN_EXCEPTION_230 = 230;
    /**
     * 登录异常 231
     */
    public static final int NET_LOGIN_EXCEPTION_231 = 231;

    /**
     * 登录成功 0
     */
    public static final int NET_LOGIN_SUCCESS_0 = 0;

    /**
     * 登录成功 200
     */
    public static final int NET_LOGIN_SUCCESS_200 = 200;

    /**
     * 首次登陆，请修改密码 20030
     */
    public static final int NET_LOGIN_FIRST_LOGIN_20030 = 20030;
    /**
     * 密码弱, 请修改密码 20031
     */
    public static final int NET_LOGIN_PWD_WEAK_20031 = 20031;
    /**
     * 密码过期，请修改密码 20032
     */
    public static final int NET_LOGIN_PWD_STALE_20032 = 20032;
    /**
     * 用户已经登录 20042
     */
    public static final int NET_LOGIN_STATE_20042 = 20042;
    /**
     * 账号被锁定20043
     */
    public static final int ACCOUNT_LOCKED_20043 = 20043;
    /**
     * 用户不存在 20044
     */
    public static final int NET_LOGIN_STATE_20044 = 20044;



    /**
     * 人脸布控插件的相似度域值
     */
    public static final String FACE_ALARM_THRESHOLD_VALUE = "face_alarm_threshold_value";

    /**
     * Intent actions match on the exact string. Both values share the "hik.business.ga.token."
     * prefix, and changing either one stops senders and receivers from meeting.
     */
    public static final String ACTION_HIK_GA_TOKEN_REFRESH = "hik.business.ga.token.refresh";
    public static final String ACTION_HIK_GA_TOKEN_ERROR = "hik.business.ga.token.error";


    /**
     * 超时时间
     */
    public static final int TIME_OUT = 5000;
    /**
     * 等待间隔时间
     */
    public static final long WAIT_TIME = 2000L;

    /**
     * 点击的时间
     */
    public static long TOUCH_TIME = 0;
}
