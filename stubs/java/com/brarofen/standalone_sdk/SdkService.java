/*
 * Stand-in for the payment SDK's service, a billing service that is not rebuilt here: every payment
 * answers unpaid through onFail, unless a test's own call to setPaidForTest has set it paid.
 */
package com.brarofen.standalone_sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.brarofen.standalone_api.IOnPayListener;
import com.brarofen.standalone_api.ISdkApi;
import com.brarofen.standalone_api.models.PayResult;

public class SdkService extends Service {
    private static boolean paid = false;

    /** For tests only. */
    public static void setPaidForTest(boolean paid) {
        SdkService.paid = paid;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ISdkApi.Stub() {
            @Override
            public void pay(String title, String description, long price, String attach, IOnPayListener listener)
                    throws RemoteException {
                String message = title + " (" + price + ")";
                if (paid) {
                    listener.onSuccess(new PayResult("paid", message));
                } else {
                    listener.onFail(new PayResult("unpaid", message));
                }
            }
        };
    }
}
