/*
 * Parcelable pair of an int error number and a byte array message, carried between processes by
 * writing and reading the fields in the same order.
 */
package com.oplus.ndsf.common;

import android.os.Parcel;
import android.os.Parcelable;

// 封装返回结果
public class Result implements Parcelable {
    public int errorNum;
    public byte[] msg;

    public Result(int errorNum, byte[] msg) {
        this.errorNum = errorNum;
        this.msg = msg;
    }

    public int getErrorNum() {
        return errorNum;
    }

    public byte[] getMsg() {
        return msg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errorNum);
        // The array's length is written before its bytes, and a null array is written in a form
        // that createByteArray reads back as null.
        dest.writeByteArray(msg);
    }

    public Result(Parcel parcel) {
        errorNum = parcel.readInt();
        msg = parcel.createByteArray();
    }

    /**
     * Android finds this field by name to rebuild Result objects from a Parcel.
     */
    public static final Creator<Result> CREATOR =
            new Creator<Result>() {
                @Override
                public Result createFromParcel(Parcel in) {
                    return new Result(in);
                }

                @Override
                public Result[] newArray(int size) {
                    return new Result[size];
                }
            };
}
