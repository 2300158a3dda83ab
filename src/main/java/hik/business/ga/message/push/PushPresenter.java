/*
 * Keeps one websocket link to the mps push service, authenticates on it, filters incoming alarm
 * pushes by the user's message settings and by the component types the user's menus grant, and
 * turns accepted pushes into sound, vibration, a status bar notification and an RxBus event.
 * connectMps asks the portal for the service addresses, builds the first URL and starts a
 * MessagePushManager. From then on the listener drives the work: onOpen sends the auth message,
 * onMessage handles the auth reply or an alarm, and onFailure moves on to the next address after
 * three failures in a row. The singleton and its listener callbacks share url, position,
 * reconnectCount, connected and lastBroadTime. handleMessage stores each accepted push in
 * PushModel, but it only alerts and broadcasts when more than 300 ms have passed since the last
 * broadcast.
 */
package hik.business.ga.message.push;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import hik.business.ga.common.R;
import hik.business.ga.common.bean.MenuTempConstants;
import hik.business.ga.common.rxbus.RxBus;
import hik.business.ga.common.tools.log.EFLog;
import hik.business.ga.common.utils.AppUtil;
import hik.business.ga.common.utils.JsonUtil;
import hik.business.ga.common.utils.RouteManager;
import hik.business.ga.login.entry.ILoginEntry;
import hik.business.ga.login.entry.bean.MenuResponseBean;
import hik.business.ga.message.list.view.activity.MessageActivity;
import hik.business.ga.message.push.bean.MessagePush;
import hik.business.ga.message.push.bean.ReceiveMessage;
import hik.business.ga.message.utils.MessageSettingsUtil;
import hik.business.ga.portal.bean.MpsAddressInfo;
import hik.business.ga.portal.callback.SvrAddressCallback;
import hik.business.ga.portal.entry.IPortalEntry;
import hik.common.ga.message.push.callback.WsStatusListener;
import hik.common.ga.message.push.protocol.MessagePushManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Response;

import okio.ByteString;

public class PushPresenter {
    /**
     * Every alarm notification is posted under this one id, so each new one replaces the previous
     * one in the status bar.
     */
    public static int MSG_NOTIFICATION_ID = 0x10;
    /**
     * Vibration length in milliseconds, passed straight to Vibrator.vibrate.
     */
    public static final int VIBRATOR_TIME = 400;
    /**
     * 最大重连接次数
     */
    private final static int MAX_RECONTECT_COUNT = 3;
    /**
     * 广播间隔时间
     */
    private final static long BROAD_INTERVAL = 300;

    /**
     * Volatile so that the double-checked locking in getInstance only ever publishes a fully
     * constructed presenter.
     */
    private volatile static PushPresenter instance;
    /**
     * Incremented before each auth message, so the first connection sends 101 and every reopen
     * sends a new value.
     */
    private int seq = 100;
    private static final String TAG = "PushPresenter";
    private final ILoginEntry loginEntry;
    private final IPortalEntry portalEntry;
    private MessagePushManager messagePushManager;
    /**
     * Set only when the server answers the auth message with Code 200; cleared again on close or
     * failure.
     */
    private boolean connected;
    private PushModel pushModel;
    /**
     * The componentId values this user may receive, derived once from the login menus in the
     * constructor.
     */
    private Set<String> receiveMsgTypes;
    private final NotificationManager notificationManager;
    /**
     * Time in ms of the last RxBus broadcast; it starts at 0, so the first accepted push always
     * passes the 300 ms check.
     */
    private long lastBroadTime;
    private String url;
    private Vibrator vibrator;
    private PowerManager.WakeLock wakeLock;
    private int reconnectCount = 0;
    private List<MpsAddressInfo> mMpsAddressInfoList;
    /**
     * Index into mMpsAddressInfoList of the address in use; only onFailure advances it.
     */
    private int position = 0;
    private WsStatusListener wsStatusListener = new WsStatusListener() {


        @Override
        public void onOpen(Response response) {
            EFLog.e(TAG, "连接成功" + url + "连接次数：" + reconnectCount);
            reconnectCount = 0;
            seq++;
            // The auth message carries the fresh seq, the user id and the login token; the
            // server's reply to it arrives in onMessage with a Code other than -1.
            String sendAuthMessage = JsonUtil.serialize(pushModel.getSendMessage(1, seq, loginEntry.getUserInfo().getUserId(), new String[]{"bmobile"}, loginEntry.getToken()));
            EFLog.e(TAG, "发送认证消息");
            // onFailure and release can set the manager to null while callbacks are still
            // arriving, so every send checks it first.
            if (messagePushManager != null){
                messagePushManager.sendMessage(sendAuthMessage);
            }
        }

        @Override
        public void onMessage(String text) {
            try {
                ReceiveMessage receiveMessage = JsonUtil.deserialize(text, ReceiveMessage.class);
                // A Code of -1 marks an alarm push; any other Code is the reply to the auth
                // message, where 200 accepts and anything else stops the connection.
                if (receiveMessage.Code != -1) {
                    if (receiveMessage.Code == 200) {
                        EFLog.d(TAG, "认证成功");
                        connected = true;
                    } else {
                        EFLog.d(TAG, "认证失败：" + receiveMessage.Code + " " + receiveMessage.Describe);
                        if (messagePushManager != null) {
                            messagePushManager.stopConnect();
                        }
                    }
                } else {
                    //判断是否接收消息
                    EFLog.e(TAG, "收到消息：" + text);
                    // If the master switch is off, the push is dropped and no confirm message is
                    // sent back.
                    if (MessageSettingsUtil.isReceiveMsgNotification(loginEntry.getUserInfo().getUserId())) {
                        //判断子类是否接收
                        //接收人脸报警
                        if (!MessageSettingsUtil.isReceiveFaceMsgNotification(loginEntry.getUserInfo().getUserId()) && "iface".equals(receiveMessage.Message.ext.componentId)) {
                            EFLog.d(TAG, "收到消息,人脸报警，此处拦截：" + text);
                            return;
                        }
                        //接收车辆报警
                        if (!MessageSettingsUtil.isReceiveCarMsgNotification(loginEntry.getUserInfo().getUserId()) && "ivehicle".equals(receiveMessage.Message.ext.componentId)) {
                            return;
                        }
                        //接收设备报警
                        if (!MessageSettingsUtil.isReceiveDeviceMsgNotification(loginEntry.getUserInfo().getUserId()) && "device".equals(receiveMessage.Message.ext.componentId)) {
                            return;
                        }
                        //接收智能分析报警
                        if (!MessageSettingsUtil.isReceiveAIMsgNotification(loginEntry.getUserInfo().getUserId()) && ("ianalysis_dac".equals(receiveMessage.Message.ext.componentId))) {
                            EFLog.d(TAG, "收到消息,智能分析，此处拦截：" + text);
                            return;
                        }
                        // handleMessage filters again by menu types and throttles; the confirm
                        // below is sent however that turns out.
                        handleMessage(receiveMessage.Message);
                        // The confirm echoes the Seq of the incoming push so the server can match
                        // it.
                        String confirmMessage = JsonUtil.serialize(pushModel.getConfirmMessage(receiveMessage.Seq));
                        EFLog.d(TAG, "答复消息：" + confirmMessage);
                        if (messagePushManager != null) {
                            messagePushManager.sendMessage(confirmMessage);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMessage(ByteString bytes) {

        }

        @Override
        public void onReconnect() {
            EFLog.d(TAG, "正在重连");
        }

        @Override
        public void onClosing(int code, String reason) {
            EFLog.d(TAG, "连接正在关闭...");
        }

        @Override
        public void onClosed(int code, String reason) {
            EFLog.d(TAG, "连接关闭");
            connected = false;
        }

        @Override
        public void onFailure(Throwable ex, Response response) {
            // The count is reset when it reaches the limit and when a connection opens, so it
            // counts the failures in a row on the same address.
            reconnectCount++;
            EFLog.e(TAG, "连接失败: ex = " + (ex == null ? "null" : ex.getLocalizedMessage()) + " response = " + (response == null ? "null" : response.message()) + "连接url: "+url + "连接次数：" + reconnectCount);
            connected = false;
            // Trace: the third failure in a row resets the count, moves position from 0 to 1,
            // stops and drops the old manager, and starts a new one on the second address. Once
            // position passes the end of the list, nothing is restarted.
            if (reconnectCount == MAX_RECONTECT_COUNT) {
                reconnectCount = 0;
                position++;
                if (messagePushManager != null) {
                    messagePushManager.stopConnect();
                    // Clearing the field makes startMessagePush build a new manager, because the
                    // builder, and with it the new url, only runs when the field is null.
                    messagePushManager = null;
                }
                if (mMpsAddressInfoList.size() > position) {
                    url = mMpsAddressInfoList.get(position).netprotocol + "://" + mMpsAddressInfoList.get(position).ip + ":" + mMpsAddressInfoList.get(position).port + "/mps/";
                    startMessagePush();
                }
            }

        }
    };

    /**
     * Resolves the login and portal entries and the system services once. The partial wake lock
     * keeps the CPU running while an alert is raised. initUsefulPlugin runs last because it needs
     * loginEntry.
     */
    private PushPresenter() {
        loginEntry = RouteManager.getInstance().getEntry(ILoginEntry.class);
        portalEntry = RouteManager.getInstance().getEntry(IPortalEntry.class);
        pushModel = PushModel.getInstance();
        notificationManager = (NotificationManager) AppUtil.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        vibrator = (Vibrator) AppUtil.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        wakeLock = ((PowerManager) AppUtil.getContext().getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "b-ga-message");
        initUsefulPlugin();
    }

    /**
     * Double-checked locking: the unsynchronized check avoids taking the lock on every call after
     * the first.
     */
    public static PushPresenter getInstance() {
        if (instance == null) {
            synchronized (PushPresenter.class) {
                if (instance == null) {
                    instance = new PushPresenter();
                }
            }
        }
        return instance;
    }

    /**
     * Maps menu codes to component ids: live view or playback grants device, ianalysis_dac and
     * ibehavior; any face menu grants iface; the vehicle menu grants ivehicle. Repeated grants
     * collapse in the set, and an empty menu list leaves it empty, so handleMessage then drops
     * every push.
     */
    private void initUsefulPlugin() {
        List<MenuResponseBean> menuResponseBeanList = loginEntry.getMenu();
        receiveMsgTypes = new HashSet<>();
        for (MenuResponseBean menuResponseBean : menuResponseBeanList) {
            if (MenuTempConstants.MENU_REALPLAY_CODE.equals(menuResponseBean.menuCode) || MenuTempConstants.MENU_PLAYBACK_CODE.equals(menuResponseBean.menuCode)) {
                //添加设备报警和智能分析
                receiveMsgTypes.add("device");
                receiveMsgTypes.add("ianalysis_dac");
                receiveMsgTypes.add("ibehavior");
            } else if (MenuTempConstants.MENU_FACEDET_CODE.equals(menuResponseBean.menuCode) || MenuTempConstants.MENU_FACECOM_CODE.equals(menuResponseBean.menuCode)
                    || MenuTempConstants.MENU_FACESEA_CODE.equals(menuResponseBean.menuCode)) {
                receiveMsgTypes.add("iface");
            } else if (MenuTempConstants.MENU_VEHICLE_CODE.equals(menuResponseBean.menuCode)) {
                receiveMsgTypes.add("ivehicle");
            }
        }
    }

    /**
     * On success the list is stored and the first entry becomes the url. An empty list leaves url
     * unchanged but startMessagePush still runs. Errors are only logged.
     */
    public void connectMps() {
        portalEntry.getSvrAddressFromBic("mps", "mps", "websocketPort", new SvrAddressCallback() {
            @Override
            public void onSuccess(List<MpsAddressInfo> mpsAddressInfoList) {
                mMpsAddressInfoList = mpsAddressInfoList;
                if (mMpsAddressInfoList.size() > 0) {
                    url = mMpsAddressInfoList.get(0).netprotocol + "://" + mMpsAddressInfoList.get(0).ip + ":" + mMpsAddressInfoList.get(0).port + "/mps/";
                }
                EFLog.d(TAG, "mps地址：" + url);
                startMessagePush();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                EFLog.d(TAG, errorCode + " : " + errorMessage);
            }
        });
    }

    /**
     * An existing manager is reused, so a new url only takes effect after the field has been
     * cleared; the listener is attached again before every startConnect.
     */
    private void startMessagePush() {
        if (messagePushManager == null) {
            messagePushManager = new MessagePushManager.Builder(AppUtil.getContext())
                    .url(url)
                    .needReconnect(true)
                    .build();
        }
        messagePushManager.setWsStatusListener(wsStatusListener);
        messagePushManager.startConnect();
    }

    /**
     * Stops the link but keeps the manager, so a later startMessagePush reconnects it with its old
     * URL.
     */
    public void closeConnectMps() {
        if (messagePushManager != null) {
            messagePushManager.stopConnect();
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Synchronized so that the PushModel store and the reads and writes of lastBroadTime happen
     * one push at a time.
     */
    private synchronized void handleMessage(MessagePush messagePush) {
        //判断接收到的消息是产品中是否包含的消息
        if (null != messagePush && messagePush.ext != null && !TextUtils.isEmpty(messagePush.ext.componentId) && receiveMsgTypes.contains(messagePush.ext.componentId)) {
            // The push is stored before the throttle check, so pushes inside the 300 ms window are
            // still kept in PushModel, just without an alert.
            pushModel.putMessage(messagePush.ext.componentId, messagePush);
            long time = System.currentTimeMillis();
            EFLog.d(TAG, "time - lastBroadTime = " + (time - lastBroadTime));
            // Example: with lastBroadTime at 1000, a push at 1250 gives 250, which is not over
            // 300, so it is only stored; a push at 1301 is alerted.
            if (time - lastBroadTime > BROAD_INTERVAL) {
                // The global sound and vibrate settings are the start; the per-type switches below
                // can only turn them off.
                boolean isPlaySound = MessageSettingsUtil.isMsgNotificationSound(loginEntry.getUserInfo().getUserId());
                boolean isVibrate = MessageSettingsUtil.isMsgNotificationVibrate(loginEntry.getUserInfo().getUserId());

                if ("iface".equals(messagePush.ext.componentId)) {
                    // The similarity fraction is scaled to a percentage and compared with the
                    // stored threshold: "0.85" gives 85.0, which passes a threshold of "80", while
                    // "0.75" gives 75.0 and is dropped without updating lastBroadTime.
                    double similarity = Double.parseDouble(messagePush.ext.similarity) * 100;
                    if (similarity < Double.parseDouble(MessageSettingsUtil.isReceiveFaceMsgNotificationValve(loginEntry.getUserInfo().getUserId()))) {
                        EFLog.d(TAG, "收到消息,人脸报警，小于设置的阈值，此处拦截：" + messagePush.ext.similarity);
                        return;
                    }
                    if (!MessageSettingsUtil.isFaceMsgNotificationSound(loginEntry.getUserInfo().getUserId())) {
                        isPlaySound = false;
                    }
                    if (!MessageSettingsUtil.isFaceMsgNotificationVibrate(loginEntry.getUserInfo().getUserId())) {
                        isVibrate = false;
                    }
                }
                if ("ivehicle".equals(messagePush.ext.componentId)) {
                    if (!MessageSettingsUtil.isCarMsgNotificationSound(loginEntry.getUserInfo().getUserId())) {
                        isPlaySound = false;
                    }
                    if (!MessageSettingsUtil.isCarMsgNotificationVibrate(loginEntry.getUserInfo().getUserId())) {
                        isVibrate = false;
                    }
                }
                if ("device".equals(messagePush.ext.componentId)) {
                    if (!MessageSettingsUtil.isDeviceMsgNotificationSound(loginEntry.getUserInfo().getUserId())) {
                        isPlaySound = false;
                    }
                    if (!MessageSettingsUtil.isDeviceMsgNotificationVibrate(loginEntry.getUserInfo().getUserId())) {
                        isVibrate = false;
                    }
                }

                // ibehavior pushes follow the same sound and vibrate switches as ianalysis_dac.
                if ("ianalysis_dac".equals(messagePush.ext.componentId) || "ibehavior".equals(messagePush.ext.componentId)) {
                    if (!MessageSettingsUtil.isAIMsgNotificationSound(loginEntry.getUserInfo().getUserId())) {
                        EFLog.e(TAG, "收到消息,关闭智能分析消息声音：" + messagePush.toString());
                        isPlaySound = false;
                    }
                    if (!MessageSettingsUtil.isAIMsgNotificationVibrate(loginEntry.getUserInfo().getUserId())) {
                        EFLog.e(TAG, "收到消息,关闭智能分析消息震动：" + messagePush.toString());
                        isVibrate = false;
                    }
                }

                // Foreground is judged by this app's process name, before any alert is raised.
                boolean isForeGround = isTopActivity(AppUtil.getContext().getApplicationInfo().processName);
                // The 3000 ms timeout bounds how long the CPU stays held if a release is never
                // reached.
                wakeLock.acquire(3000);
                showSoundAndVibrator(isPlaySound, isVibrate);
                EFLog.d(TAG, "isForeGround " + isForeGround);
                // A notification is posted only in the background; in the foreground the RxBus
                // event alone informs the UI.
                if (!isForeGround) {
                    // If no notification could be built, the broadcast is skipped and
                    // lastBroadTime is left alone, so the next push is not throttled.
                    if (!showNotification(messagePush)) {
                        wakeLock.release();
                        EFLog.d(TAG, "return ");
                        return;
                    }
                }
                RxBus.get().send(messagePush, BROAD_INTERVAL);
                // lastBroadTime moves only after a broadcast, which is what the 300 ms window
                // measures from.
                lastBroadTime = time;
                wakeLock.release();
            }
        }
    }

    /**
     * Chooses the large icon and the title format per component type, with eventName filled into
     * the title. Face and vehicle pushes have their own icons; device and AI pushes share the
     * device icon. Returns false for any other type.
     */
    @SuppressLint("StringFormatInvalid")
    private boolean showNotification(MessagePush messagePush) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppUtil.getContext());
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());

        if ("iface".equals(messagePush.ext.componentId)) {
            builder.setLargeIcon(BitmapFactory.decodeResource(AppUtil.getContext().getResources(), hik.business.ga.message.R.drawable.ga_message_ic_default_face));
            builder.setContentTitle(String.format(AppUtil.getContext().getString(hik.business.ga.message.R.string.ga_message_notification_type_face), messagePush.eventName));
        } else if ("ivehicle".equals(messagePush.ext.componentId)) {
            builder.setLargeIcon(BitmapFactory.decodeResource(AppUtil.getContext().getResources(), hik.business.ga.message.R.drawable.ga_message_ic_default_vehicle));
            builder.setContentTitle(String.format(AppUtil.getContext().getString(hik.business.ga.message.R.string.ga_message_notification_type_vehicle), messagePush.eventName));
        } else if ("device".equals(messagePush.ext.componentId)) {
            builder.setLargeIcon(BitmapFactory.decodeResource(AppUtil.getContext().getResources(), hik.business.ga.message.R.drawable.ga_message_ic_default_device));
            builder.setContentTitle(String.format(AppUtil.getContext().getString(hik.business.ga.message.R.string.ga_message_notification_type_device), messagePush.eventName));
        } else if ("ianalysis_dac".equals(messagePush.ext.componentId) || "ibehavior".equals(messagePush.ext.componentId)) {
            builder.setLargeIcon(BitmapFactory.decodeResource(AppUtil.getContext().getResources(), hik.business.ga.message.R.drawable.ga_message_ic_default_device));
            builder.setContentTitle(String.format(AppUtil.getContext().getString(hik.business.ga.message.R.string.ga_message_notification_type_smart), messagePush.eventName));
        } else {
            return false;
        }

        Intent intent = new Intent(AppUtil.getContext(), MessageActivity.class);
        intent.putExtra("extra_com_id", messagePush.ext.componentId);
        intent.putExtra("load_warring_message", "load_warring_message");
        // Because request code 0 and FLAG_UPDATE_CURRENT reuse one PendingIntent, its extras are
        // replaced by the latest push, so tapping opens MessageActivity for the newest alarm's
        // type.
        builder.setContentIntent(PendingIntent.getActivity(AppUtil.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        Notification notification = builder.build();
        // Green LED, 1 s on and 1 s off.
        notification.ledARGB = 0xff00ff00;
        notification.ledOnMS = 1000;
        notification.ledOffMS = 1000;
        // Assigning flags replaces those the builder set, so FLAG_AUTO_CANCEL is added here again
        // next to FLAG_SHOW_LIGHTS.
        notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(MSG_NOTIFICATION_ID, notification);
        return true;
    }

    /**
     * A new MediaPlayer is created for each alarm that sounds, so alarms close together can
     * overlap.
     */
    protected void showSoundAndVibrator(boolean isPlaySound, boolean isVibrate) {
        if (isPlaySound) {
            MediaPlayer player = MediaPlayer.create(AppUtil.getContext(), hik.business.ga.message.R.raw.ga_message_push_sound);
            // Each alarm's player is released once its sound has played.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();
        }
        if (isVibrate) {
            // One 400 ms pulse per alerted push.
            vibrator.vibrate(VIBRATOR_TIME);
        }
    }

    /**
     * True when any running process with the given name reports IMPORTANCE_FOREGROUND. A missing
     * ActivityManager or an empty process list gives false, which handleMessage treats as
     * background and so posts a notification.
     */
    private boolean isTopActivity(String packageName) {
        ActivityManager am = (ActivityManager) AppUtil.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null)
            return false;

        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses == null || appProcesses.size() == 0)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            EFLog.d(TAG, "importance: " + Integer.toString(appProcess.importance) + " processName: " + appProcess.processName);
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops the manager and the singleton without calling stopConnect, which only closeConnectMps
     * does. The next getInstance builds a new presenter and reads the menus again.
     */
    public void release() {
        messagePushManager = null;
        instance = null;
    }

}
