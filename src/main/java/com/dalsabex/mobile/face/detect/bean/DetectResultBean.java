/*
 * Holds one matched person's identity fields and passes them between components as a Parcelable.
 * writeToParcel and the Parcel constructor handle the same nine strings in the same order, and
 * both must change together when a field is added.
 */
package com.dalsabex.mobile.face.detect.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 人脸识别结果：比中人员的身份信息.
 */
public class DetectResultBean implements Parcelable {
    public String name;
    /** 出生时间，UTC的ISO 8601（含"Z"）或原样显示的文本 */
    public String bornTime;
    public String certificateNumber;
    public String address;
    /** male、female或unknown */
    public String registerGender;
    /** 民族编码 */
    public String nation;
    /** 省、市编码 */
    public String province;
    public String city;
    /** 人员照片地址 */
    public String nginxUrl;

    public DetectResultBean() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; parcel strings carry no
     * names, so a mismatch would shift every later field.
     */
    protected DetectResultBean(Parcel in) {
        name = in.readString();
        bornTime = in.readString();
        certificateNumber = in.readString();
        address = in.readString();
        registerGender = in.readString();
        nation = in.readString();
        province = in.readString();
        city = in.readString();
        nginxUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(bornTime);
        dest.writeString(certificateNumber);
        dest.writeString(address);
        dest.writeString(registerGender);
        dest.writeString(nation);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(nginxUrl);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents flag is reported.
        return 0;
    }

    /**
     * The platform uses this to rebuild beans, and arrays of beans, from a Parcel.
     */
    public static final Creator<DetectResultBean> CREATOR = new Creator<DetectResultBean>() {
        @Override
        public DetectResultBean createFromParcel(Parcel in) {
            return new DetectResultBean(in);
        }

        @Override
        public DetectResultBean[] newArray(int size) {
            return new DetectResultBean[size];
        }
    };
}
