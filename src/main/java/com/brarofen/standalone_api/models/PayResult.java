/*
 * Carries a payment's status and message through a Parcel, such as across a Binder call.
 * writeToParcel writes status, then message; the Parcel constructor reads them back in that same
 * order, and CREATOR uses that constructor to rebuild each instance on the receiving side.
 */
package com.brarofen.standalone_api.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PayResult implements Parcelable {
    public String status;
    public String message;

    public PayResult(String status, String message) {
        this.status = status;
        this.message = message;
    }

    /**
     * Must read in the order writeToParcel writes; swapping either order would swap status and
     * message on arrival.
     */
    protected PayResult(Parcel in) {
        status = in.readString();
        message = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeString(message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PayResult> CREATOR = new Creator<PayResult>() {
        @Override
        public PayResult createFromParcel(Parcel in) {
            return new PayResult(in);
        }

        @Override
        public PayResult[] newArray(int size) {
            return new PayResult[size];
        }
    };
}
