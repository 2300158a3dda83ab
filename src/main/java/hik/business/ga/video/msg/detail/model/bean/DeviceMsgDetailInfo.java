/*
 * Alarm detail payload of the alarmDetail endpoint, exposed through read-only getters. Being
 * Serializable, it can be carried in an Intent extra or Bundle. There are no setters, so values
 * come only from how the object is built or deserialized.
 */
package hik.business.ga.video.msg.detail.model.bean;

import java.io.Serializable;

/**
 * 告警详情.
 */
public class DeviceMsgDetailInfo implements Serializable {
    private String id;
    /** DEVICE_ALARM 或 SMART_ALARM */
    private String componentType;
    /** 事件类型编码（字典balarm.event_all） */
    private String alarmEventType;
    private String alarmEventObjName;
    private String inputSourceName;
    private String inputSourceIndexCode;
    private long alarmTime;
    /** 平台时区的ISO时间 */
    private String alarmTime4Global;
    private long alarm4GlobalTime;
    /** 抓拍图片地址，多张以","分隔 */
    private String snappedPicUrl;
    /** 关联监控点 */
    private String[] indexCodes;

    public String getComponentType() {
        return componentType;
    }

    public String getAlarmEventType() {
        return alarmEventType;
    }

    public String getAlarmEventObjName() {
        return alarmEventObjName;
    }

    public String getInputSourceName() {
        return inputSourceName;
    }

    public String getInputSourceIndexCode() {
        return inputSourceIndexCode;
    }

    public long getAlarmTime() {
        return alarmTime;
    }

    public String getAlarmTime4Global() {
        return alarmTime4Global;
    }

    public long getAlarm4GlobalTime() {
        return alarm4GlobalTime;
    }

    public String getSnappedPicUrl() {
        return snappedPicUrl;
    }

    public String[] getIndexCodes() {
        return indexCodes;
    }
}
