/*
 * Holds the engine's status strings for one application and carries them across processes as a
 * Parcel, without parsing any of the values.
 */
package com.evdazo.android.engine.dto;

import android.os.Parcel;

/**
 * Status of an application run by the engine, as returned by the engine's IAppLauncher service.
 * Parcelled as its five strings, in field order.
 */
public class IAppStatus {

    public String mName;
    public String mVersion;
    public String mStartTime;
    public String mUpTime;
    public String mIdleTime;

    public IAppStatus() {
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mName);
        out.writeString(mVersion);
        out.writeString(mStartTime);
        out.writeString(mUpTime);
        out.writeString(mIdleTime);
    }

    /**
     * Reads must follow exactly the order writeToParcel writes; any mismatch moves strings into
     * the wrong fields, for example the version ending up in mName.
     */
    public void readFromParcel(Parcel in) {
        mName = in.readString();
        mVersion = in.readString();
        mStartTime = in.readString();
        mUpTime = in.readString();
        mIdleTime = in.readString();
    }
}
