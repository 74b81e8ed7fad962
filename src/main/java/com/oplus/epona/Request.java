/*
 * An immutable call description whose three strings are written and read in one fixed order, so it
 * comes through a Parcel unchanged.
 */
package com.oplus.epona;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A call of an action on a named component, made by a caller package. It crosses processes as a
 * Parcelable (IRemoteTransfer).
 */
public final class Request implements Parcelable {
    public static final Parcelable.Creator<Request> CREATOR = new Parcelable.Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel in) {
            // The three reads must follow writeToParcel's order: component, action, then caller.
            // Java evaluates constructor arguments left to right, which keeps the reads in that
            // order.
            return new Request(in.readString(), in.readString(), in.readString());
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };

    private final String componentName;
    private final String actionName;
    private final String callerPackageName;

    public Request(String componentName, String actionName, String callerPackageName) {
        this.componentName = componentName;
        this.actionName = actionName;
        this.callerPackageName = callerPackageName;
    }

    public String getComponentName() {
        return componentName;
    }

    public String getActionName() {
        return actionName;
    }

    public String getCallerPackageName() {
        return callerPackageName;
    }

    @Override
    public int describeContents() {
        // 0, because the request holds only strings and no file descriptors.
        return 0;
    }

    /**
     * The order written here is the order CREATOR reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(componentName);
        dest.writeString(actionName);
        dest.writeString(callerPackageName);
    }

    @Override
    public String toString() {
        // Used in logs; any of the three fields can print as null.
        return "Request{component=" + componentName + ", action=" + actionName + ", caller=" + callerPackageName + "}";
    }
}
