package com.oplus.epona;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The answer to a Request: a code (0 for success) and a message. It crosses processes as a
 * Parcelable (IRemoteTransfer, ITransferCallback).
 */
public final class Response implements Parcelable {
    public static final Parcelable.Creator<Response> CREATOR = new Parcelable.Creator<Response>() {
        @Override
        public Response createFromParcel(Parcel in) {
            return new Response(in.readInt(), in.readString());
        }

        @Override
        public Response[] newArray(int size) {
            return new Response[size];
        }
    };

    private final int code;
    private final String message;

    public Response(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * The answer when a call could not be delivered or nothing served it.
     */
    public static Response defaultErrorResponse() {
        return new Response(-1, "call failed");
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(message);
    }

    @Override
    public String toString() {
        return "Response{code=" + code + ", message=" + message + "}";
    }
}
