/*
 * Row text for the device and smart-analysis pages: the event name is the title and the camera
 * name is the detail, while MsgListAdapter supplies the list and the time.
 */
package hik.business.ga.message.list.view.adapter;

import android.content.Context;

import hik.business.ga.message.list.model.bean.MessageInfo;

/**
 * 设备报警与智能分析报警：事件名与监控点.
 */
public class DeviceMsgListAdapter extends MsgListAdapter {

    public DeviceMsgListAdapter(Context context) {
        super(context);
    }

    @Override
    protected String title(MessageInfo info) {
        return info.getEventName();
    }

    @Override
    protected String detail(MessageInfo info) {
        return info.getCameraName();
    }
}
