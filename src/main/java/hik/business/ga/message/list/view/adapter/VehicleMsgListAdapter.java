/*
 * Row text for the vehicle alarm page: the plate number is the title and deployName is the detail,
 * while MsgListAdapter supplies the list and the time.
 */
package hik.business.ga.message.list.view.adapter;

import android.content.Context;

import hik.business.ga.message.list.model.bean.MessageInfo;

/**
 * 车辆报警：车牌与布控名称.
 */
public class VehicleMsgListAdapter extends MsgListAdapter {

    public VehicleMsgListAdapter(Context context) {
        super(context);
    }

    @Override
    protected String title(MessageInfo info) {
        return info.getPlateNo();
    }

    @Override
    protected String detail(MessageInfo info) {
        return info.getDeployName();
    }
}
