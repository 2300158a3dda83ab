/*
 * Loads alarm messages of one type and subtype from the platform in pages of PAGE_SIZE and reports
 * them to an IMsgListView. First load, pull-to-refresh, search and load-more all go through
 * request. It checks connectivity, builds the body map and posts it through Retrofit on the io
 * scheduler, and results arrive on the main thread. Load-more sends the last shown message's id as
 * lastId so the server continues after it. mShownCount follows the number of rows the view holds,
 * so every failure can report how much is still shown.
 */
package hik.business.ga.message.list.presenter;

import android.app.Activity;

import hik.business.ga.common.bean.BaseResponseBean;
import hik.business.ga.common.bean.BaseServer;
import hik.business.ga.common.net.BaseNetCallback;
import hik.business.ga.common.net.retrofit.RetrofitClient;
import hik.business.ga.common.utils.NetServerUtil;
import hik.business.ga.common.utils.TransFormUtil;
import hik.business.ga.message.list.model.bean.MessageInfo;
import hik.business.ga.message.list.view.intrf.IMsgListView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 消息列表：按类型分页请求平台的报警消息，下一页从最后一条之后开始.
 */
public class MsgListPresent {

    /**
     * Sent as pageSize on every request, whether it refreshes, searches or loads more.
     */
    public static final int PAGE_SIZE = 20;

    /**
     * A proxy of this interface is created through RetrofitClient.create on each request.
     */
    interface MessageApi {
        @POST("api/message/v1/list")
        Observable<BaseResponseBean<List<MessageInfo>>> list(@Body Map<String, Object> body);
    }

    private final Activity mActivity;

    private final IMsgListView mView;

    /** 列表当前显示的条数 */
    private int mShownCount = 0;

    public MsgListPresent(Activity activity, IMsgListView view) {
        mActivity = activity;
        mView = view;
    }

    public void firstLoad(String messageType, String messageSubType) {
        pullToRefreshMsgList(messageType, messageSubType);
    }

    public void pullToRefreshMsgList(String messageType, String messageSubType) {
        request(messageType, messageSubType, null, null, false);
    }

    public void pullToLoadMoreMsgList(MessageInfo last, String messageType, String messageSubType) {
        // With an empty list the caller passes null, which sends lastId null like a refresh.
        // Because more is true, the result is still appended rather than replacing the list.
        request(messageType, messageSubType, last == null ? null : last.getId(), null, true);
    }

    public void searchMsg(String messageType, String messageSubType, String keyword) {
        // A search starts from the top (lastId null) and replaces the list, because more is false.
        request(messageType, messageSubType, null, keyword, false);
    }

    private void request(String messageType, String messageSubType, String lastId, String keyword, final boolean more) {
        // Without a network the view is told and no request is sent, so mShownCount keeps its
        // value.
        if (!NetServerUtil.isConnected(mActivity)) {
            mView.showNoNetWork();
            return;
        }
        Map<String, Object> body = new HashMap<>();
        body.put("messageType", messageType);
        body.put("messageSubType", messageSubType);
        body.put("lastId", lastId);
        body.put("keyword", keyword);
        body.put("pageSize", PAGE_SIZE);
        RetrofitClient.create(MessageApi.class).list(body)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseNetCallback<List<MessageInfo>>() {
                    @Override
                    public void onStart(Disposable d) {
                    }

                    @Override
                    public void onSuccess(List<MessageInfo> list) {
                        // Refresh and search reset the count to the size of the new page, or 0
                        // when the body is null, before handing the list to the view as it came.
                        if (!more) {
                            mShownCount = list == null ? 0 : list.size();
                            mView.refreshMsgListSuccess(list);
                        } else if (list == null || list.isEmpty()) {
                            mView.msgRequestFail(mShownCount, TransFormUtil.CODE_NO_DATA);
                        } else {
                            // For example, 20 rows shown plus a page of 20 gives 40.
                            mShownCount += list.size();
                            mView.loadMoreMsgListSuccess(list);
                        }
                    }

                    @Override
                    public void onFail(String errorCode, String message) {
                        // A failure in any mode reports the rows still on screen together with the
                        // mapped result code.
                        mView.msgRequestFail(mShownCount, toResultCode(errorCode));
                    }

                    @Override
                    public void onFinish() {
                    }
                });
    }

    /** 平台错误码（如"0x00052001"）转为整数，网络错误转为超时/连接失败. */
    static int toResultCode(String errorCode) {
        // The timeout marker is checked first, because it is not a number and would otherwise fall
        // through to "connect failed".
        if (BaseServer.RESULT_ERROR_TIME_OUT.equals(errorCode)) {
            return TransFormUtil.CODE_TIME_OUT;
        }
        try {
            // Integer.decode accepts decimal, "0x"/"#" hex and a leading sign. For example,
            // "0x00052001" becomes 335873 and "201" becomes 201.
            return Integer.decode(errorCode);
        } catch (NumberFormatException e) {
            // Any code that cannot be parsed as a number is reported as a connection failure.
            return TransFormUtil.CODE_CONNECT_FAILED;
        }
    }
}
