/*
 * Immutable description of one message tab, passed between components as a Parcelable. The Parcel
 * constructor reads three strings and then an int in exactly the order writeToParcel writes them,
 * so reordering either side alone shifts every field that is read back.
 */
package hik.business.ga.message.list.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 消息类型：页签名、平台的消息类型和子类型、类型编码.
 */
public class MsgTypeInfo implements Parcelable {
    private final String typeName;
    private final String messageType;
    private final String messageSubType;
    /**
     * MessageActivity assigns 1 to the device tab, 2 to the smart-analysis tab and 3 to the
     * vehicle tab.
     */
    private final int messageTypeCode;

    public MsgTypeInfo(String typeName, String messageType, String messageSubType, int messageTypeCode) {
        this.typeName = typeName;
        this.messageType = messageType;
        this.messageSubType = messageSubType;
        this.messageTypeCode = messageTypeCode;
    }

    protected MsgTypeInfo(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readInt());
    }

    public String getTypeName() {
        return typeName;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getMessageSubType() {
        return messageSubType;
    }

    public int getMessageTypeCode() {
        return messageTypeCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(typeName);
        dest.writeString(messageType);
        dest.writeString(messageSubType);
        dest.writeInt(messageTypeCode);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * The Parcelable mechanism finds this public static field by its name to rebuild instances and
     * typed arrays.
     */
    public static final Creator<MsgTypeInfo> CREATOR = new Creator<MsgTypeInfo>() {
        @Override
        public MsgTypeInfo createFromParcel(Parcel in) {
            return new MsgTypeInfo(in);
        }

        @Override
        public MsgTypeInfo[] newArray(int size) {
            return new MsgTypeInfo[size];
        }
    };
}
