/*
 * Holds the messages of one list page and binds each to a row of three texts. Subclasses choose
 * the title and detail text, and the alarm time is formatted here. A refresh replaces the data and
 * a load-more appends to it, and both notify the list view. getLastMsgInfo supplies the message
 * whose id MsgListPresent sends as the cursor for the next page.
 */
package hik.business.ga.message.list.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hik.business.ga.common.utils.DateUtil;
import hik.business.ga.message.R;
import hik.business.ga.message.list.model.bean.MessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表的数据；每行标题、说明和报警时间，由子类决定标题与说明.
 */
public abstract class MsgListAdapter extends BaseAdapter {

    private final List<MessageInfo> mList = new ArrayList<>();

    private final LayoutInflater mInflater;

    public MsgListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    protected abstract String title(MessageInfo info);

    protected abstract String detail(MessageInfo info);

    public void refreshMsgListSuccess(List<MessageInfo> list) {
        // The old rows are dropped before the new page is added, so a refresh never keeps stale
        // rows.
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void loadMoreMsgListSuccess(List<MessageInfo> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public MessageInfo getLastMsgInfo() {
        // An empty list gives null, which the presenter sends as lastId null.
        return mList.isEmpty() ? null : mList.get(mList.size() - 1);
    }

    public MessageInfo getMessageInfo(int position) {
        // A position at or past the end gives null instead of an exception.
        return position < mList.size() ? mList.get(position) : null;
    }

    public void clearList() {
        mList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position doubles as its id, so ids are not stable across refreshes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused and their three texts are overwritten on every bind.
        View view = convertView != null ? convertView : mInflater.inflate(R.layout.ga_message_item_msg, parent, false);
        MessageInfo info = mList.get(position);
        ((TextView) view.findViewById(R.id.ga_message_item_title)).setText(title(info));
        ((TextView) view.findViewById(R.id.ga_message_item_detail)).setText(detail(info));
        ((TextView) view.findViewById(R.id.ga_message_item_time)).setText(DateUtil.formatTimestamp(info.getAlarmTime(), "yyyy-MM-dd HH:mm:ss"));
        return view;
    }
}
