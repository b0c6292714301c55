/*
 * Robolectric tests that drive StandaloneApi.pay against the stub SdkService and check what the
 * app's OnPayListener hears. Before each test, reflection resets SdkClient's static connection
 * state so that no binding or pending action carries over from an earlier test. registerService
 * makes bindService hand out the stub's binder. pay() starts the plug-in, pays, then idles the
 * main looper so that queued callbacks run before the result is read.
 */
package com.brarofen.standalone_api;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.DeadObjectException;
import android.os.IBinder;

import com.brarofen.standalone_api.callback.OnPayListener;
import com.brarofen.standalone_sdk.SdkService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startFromNoConnection() throws Exception {
        // field.set with a null target only works on static fields; these would otherwise keep the
        // service or pending action of the previous test.
        for (String name : new String[]{"sdkApi", "pendingAction", "connecting"}) {
            Field field = SdkClient.class.getDeclaredField(name);
            field.setAccessible(true);
            // connecting gets false, while sdkApi and pendingAction get null.
            field.set(null, name.equals("connecting") ? (Object) false : null);
        }
        // The stub's paid switch is static as well, so each test starts from unpaid.
        SdkService.setPaidForTest(false);
    }

    private void registerService() {
        // Without this, bindService finds no service for the component, which is the first case of
        // noOrDeadServiceAnswersFailWithEmptyResult.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SdkService.class),
                Robolectric.setupService(SdkService.class).onBind(null));
    }

    /** Starts the plug-in in the app's own process, pays, and tells what the app's listener heard. */
    private String pay() {
        // An array, so the anonymous listener can write into it; "nothing" stays if no callback
        // ran.
        final String[] heard = {"nothing"};
        StandaloneApi.startPlugin(app, InitTest.APP_KEY, null);
        StandaloneApi.pay("Coins", "100 coins", 600, "order-1", new OnPayListener() {
            @Override
            public void onSuccess(String status, String message) {
                heard[0] = "success/" + status + "/" + message;
            }

            @Override
            public void onFail(String status, String message) {
                heard[0] = "fail/" + status + "/" + message;
            }
        });
        // The listener's calls are only reached once the main looper runs what was posted to it.
        shadowOf(getMainLooper()).idle();
        return heard[0];
    }

    @Test
    public void payReachesTheServiceAndAnswersUnpaid() {
        registerService();

        // The stub builds the message as title + " (" + price + ")", so "Coins" and 600 give
        // "Coins (600)", with status unpaid through onFail.
        assertEquals("fail/unpaid/Coins (600)", pay());
    }

    @Test
    public void paidPaymentReachesOnSuccess() {
        SdkService.setPaidForTest(true);
        registerService();

        assertEquals("success/paid/Coins (600)", pay());
    }

    @Test
    public void noOrDeadServiceAnswersFailWithEmptyResult() {
        // With no service registered, onFail is expected with empty status and message, giving
        // "fail//"; null strings would print as "null" instead.
        assertEquals("fail//", pay());

        // A binder whose transact throws DeadObjectException, as one from a process that has died;
        // its other methods return null.
        IBinder deadService = (IBinder) Proxy.newProxyInstance(IBinder.class.getClassLoader(),
                new Class<?>[]{IBinder.class}, (proxy, method, args) -> {
                    if (method.getName().equals("transact")) {
                        throw new DeadObjectException();
                    }
                    return null;
                });
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SdkService.class), deadService);
        assertEquals("fail//", pay());
    }
}
