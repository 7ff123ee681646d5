/*
 * Holds one immutable int connection state and moves it through a Parcel as that single int.
 * writeToParcel and createFromParcel match because each handles exactly that one int.
 */
package com.dortano.multicriteriasdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device's connection state: 2 is connected, 0 is disconnected.
 */
public class BoothDeviceConnectState implements Parcelable {
    private final int mState;

    public BoothDeviceConnectState(int state) {
        this.mState = state;
    }

    /**
     * Returns the raw code. Nothing here checks that it is a known value, so any int passes
     * through.
     */
    public int getmState() {
        return mState;
    }

    @Override
    public String toString() {
        return "BoothDeviceConnectState{mState=" + mState + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mState);
    }

    public static final Creator<BoothDeviceConnectState> CREATOR = new Creator<BoothDeviceConnectState>() {
        @Override
        public BoothDeviceConnectState createFromParcel(Parcel source) {
            return new BoothDeviceConnectState(source.readInt());
        }

        @Override
        public BoothDeviceConnectState[] newArray(int size) {
            return new BoothDeviceConnectState[size];
        }
    };
}
