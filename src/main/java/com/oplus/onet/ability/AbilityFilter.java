package com.oplus.onet.ability;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of a scan option: the calling app's package (for the ability query it sends) and the
 * abilities a found device must have (any one of them, all its bits).
 */
public class AbilityFilter implements Parcelable {
    private String mPkgName;
    private List<Integer> mAbilityList;

    public AbilityFilter(String pkgName, List<Integer> abilityList) {
        mPkgName = pkgName;
        mAbilityList = abilityList;
    }

    protected AbilityFilter(Parcel in) {
        mPkgName = in.readString();
        mAbilityList = new ArrayList<>();
        in.readList(mAbilityList, Integer.class.getClassLoader(), Integer.class);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPkgName);
        dest.writeList(mAbilityList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AbilityFilter> CREATOR = new Creator<AbilityFilter>() {
        @Override
        public AbilityFilter createFromParcel(Parcel in) {
            return new AbilityFilter(in);
        }

        @Override
        public AbilityFilter[] newArray(int size) {
            return new AbilityFilter[size];
        }
    };

    public String getPkgName() {
        return mPkgName;
    }

    public List<Integer> getAbilityList() {
        return mAbilityList;
    }

    @Override
    public String toString() {
        return "AbilityFilter{mPkgName='" + mPkgName + "', mAbilityList=" + mAbilityList + '}';
    }
}
