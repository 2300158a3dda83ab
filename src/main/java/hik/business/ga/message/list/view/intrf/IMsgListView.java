/*
 * Callbacks a message list screen implements for MsgListPresent: refreshed and appended pages,
 * no-network and failure reports with the shown row count, plus detail and wait-dialog methods.
 */
package hik.business.ga.message.list.view.intrf;

import hik.business.ga.message.list.model.bean.MessageInfo;

import java.util.List;

/**
 * 消息列表页面.
 */
public interface IMsgListView {

    void refreshMsgListSuccess(List<MessageInfo> dataList);

    void loadMoreMsgListSuccess(List<MessageInfo> listData);

    void showMsgDetailSuccess(MessageInfo msgInfo);

    void showNoNetWork();

    /**
     * @param size       已显示的条数
     * @param resultCode 201为没有（更多）数据，其它为错误码
     */
    void msgRequestFail(int size, int resultCode);

    void showWaitDialog();

    void dismissWaitDialog();
}
