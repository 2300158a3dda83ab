/*
 * One received alarm push. ext.componentId decides which message page is flagged, and toString
 * prints null for the component when ext is missing.
 */
package hik.business.ga.message.push.bean;

/**
 * 推送的一条报警.
 */
public class MessagePush {
    public String eventName;
    public Ext ext;

    public static class Ext {
        /** 报警来源组件：device、ianalysis_dac、ibehavior、iface、ivehicle */
        public String componentId;
        /** 人脸报警的相似度，0-1 */
        public String similarity;
    }

    @Override
    public String toString() {
        return "MessagePush{eventName=" + eventName + ", componentId=" + (ext == null ? null : ext.componentId) + "}";
    }
}
