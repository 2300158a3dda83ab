/*
 * Read-only record of one alarm message, exposed only through getters, with no constructor or
 * setters here. MsgListPresent sends the id of the last shown message as the paging cursor, and
 * list rows show alarmTime through DateUtil.
 */
package hik.business.ga.message.list.model.bean;

/**
 * 一条报警消息.
 */
public class MessageInfo {
    private String id;
    private String eventName;
    private String cameraName;
    private String deployName;
    private String deploySubType;
    private String plateNo;
    private long alarmTime;

    public String getId() {
        return id;
    }

    public String getEventName() {
        return eventName;
    }

    public String getCameraName() {
        return cameraName;
    }

    public String getDeployName() {
        return deployName;
    }

    public String getDeploySubType() {
        return deploySubType;
    }

    public String getPlateNo() {
        return plateNo;
    }

    public long getAlarmTime() {
        return alarmTime;
    }
}
