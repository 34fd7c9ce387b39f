package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import app.http.ApiResult;
import fi.obroren.IssuingApplication;
import fi.obroren.model.Benefit;
import fi.obroren.restService.RestService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;
import support.Steps;

/** RestService's login and coupon requests, answered through the result receiver with code 1. */
@RunWith(RobolectricTestRunner.class)
public class RestServiceTest {
    private IssuingApplication app;

    @Before
    public void setUp() {
        app = Steps.stub();
    }

    /** Starts the service with the extras IssuingBaseActivity.startServiceWithExtras adds. */
    private ApiResult send(int request, String... extras) {
        ApiResult[] out = new ApiResult[1];
        Intent intent = new Intent(Intent.ACTION_SYNC, null, app, RestService.class);
        intent.putExtra("REQUEST", request);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        intent.putExtra("IssuingResultReceiver", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                assertEquals(1, resultCode);
                out[0] = (ApiResult) resultData.getSerializable("ASYNCTASK_RESPONSE");
            }
        });
        intent.putExtra("BASE_URL", app.getIssuingUrl());
        intent.putExtra("PROTOCOL", app.getProtocol());
        intent.putExtra("TOKEN", app.token);
        Robolectric.buildIntentService(RestService.class, intent).create().get().onHandleIntent(intent);
        return out[0];
    }

    @Test
    public void loginChecksTheCredentials() {
        ApiResult wrong = send(1000, "USER_NAME", "matti", "PASSWORD", "vaara");
        assertEquals(2, wrong.requestCode);
        assertEquals(3, wrong.status);
        ApiResult right = send(1000, "USER_NAME", "matti", "PASSWORD", "Salasana1");
        assertEquals(1, right.status);
        assertEquals("matti", right.deviceId);
        assertTrue(right.message.startsWith("\""));
    }

    @Test
    public void couponIsReadAndUsedOnce() {
        app.token = StubServer.login("matti");
        ApiResult coupon = send(1001, "COUPON_ID", "cp-01");
        assertEquals(5, coupon.requestCode);
        Benefit benefit = Benefit.fromJson(coupon.message);
        assertEquals("Kahvi ja pulla -20 %", benefit.MobileTitle);
        assertEquals(false, benefit.IsUsed);

        ApiResult use = send(1002, "COUPON_ID", "cp-01");
        assertEquals(28, use.requestCode);
        assertEquals(1, use.status);
        assertNotNull(Benefit.fromJson(send(1001, "COUPON_ID", "cp-01").message).UsedTime);
        assertEquals(4, send(1002, "COUPON_ID", "cp-01").status);
    }
}
