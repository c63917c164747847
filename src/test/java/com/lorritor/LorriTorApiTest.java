/*
 * Tests LorriTorApi against a local AuthServer, so each call goes through the real request
 * building, transport and response parsing, and the tests check the BaseResponse codes. The access
 * key is set on SessionInfo before each test because the server checks it. Code 900002 appears
 * when the service cannot be reached and 900006 when the server rejects the request. Unreachable
 * calls are forced by pointing the API URL system property at port 1.
 */
package com.lorritor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lorritor.module.BaseResponse;
import com.lorritor.server.AuthServer;
import com.lorritor.util.Constants;
import com.lorritor.util.DeviceUtil;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LorriTorApiTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private AuthServer server;

    @Before
    public void setUp() throws Exception {
        server = new AuthServer();
        SessionInfo.setAccessKey("k1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void serviceCallIsEncryptedAndItsAnswerDecrypted() {
        // A value containing a space must survive the round trip for the service to answer SUCCESS
        // with its expected message.
        BaseResponse response = LorriTorApi.INSTANCE.queryConfig(context, "{\"a\":\"b c\"}");
        assertEquals(BaseResponse.SUCCESS, response.getRet_code());
        assertEquals("\u4ea4\u6613\u6210\u529f", response.getRet_msg());
    }

    @Test
    public void serviceChecksWhatARequestMustCarry() {
        // An empty access key makes the service answer 900006 with a message that ends in the
        // missing field's name.
        SessionInfo.setAccessKey("");
        BaseResponse response = LorriTorApi.INSTANCE.identityAuthQuery(context, "{}");
        assertEquals("900006", response.getRet_code());
        assertTrue(response.getRet_msg().endsWith("[access_key]"));
    }

    @Test
    public void ocrTransCodesGoToTheOcrUrlWithFpInfo() {
        // With the API URL pointed at a closed port, the OCR call still succeeds, so it must use a
        // different URL, while idCardQuality fails with 900002.
        System.setProperty(Constants.API_URL_KEY, "http://127.0.0.1:1/api/");
        BaseResponse response = LorriTorApi.INSTANCE.bankCardOcr(context, "{\"card\":\"1\"}");
        assertEquals(BaseResponse.SUCCESS, response.getRet_code());
        // other trans codes still go to the API URL
        BaseResponse plain = LorriTorApi.INSTANCE.idCardQuality(context, "{}");
        assertEquals("900002", plain.getRet_code());
    }

    @Test
    public void unreachableServiceGives900002() {
        System.setProperty(Constants.API_URL_KEY, "http://127.0.0.1:1/api/");
        BaseResponse response = LorriTorApi.INSTANCE.superRealAuth(context, "{}");
        assertEquals("900002", response.getRet_code());
        Map<String, String> fields = new HashMap<>();
        // uploadPhoto also fails with 900002 here. Against a reachable server, an empty field map
        // would give 900006 instead, so the upload must go to the redirected URL.
        assertEquals("900002", LorriTorApi.INSTANCE.uploadPhoto(new byte[]{1}, fields).getRet_code());
    }

    @Test
    public void badParameterJsonGives900006() {
        // Malformed JSON is rejected with 900006, and the message quotes the raw parameter text
        // inside the brackets.
        BaseResponse response = LorriTorApi.INSTANCE.superRealAuth(context, "{\"partner_order_id\":}");
        assertEquals("900006", response.getRet_code());
        assertTrue(response.getRet_msg().startsWith("\u5546\u6237\u8bf7\u6c42\u53c2\u6570\u6821\u9a8c\u9519\u8bef["));
        assertTrue(response.getRet_msg(), response.getRet_msg().endsWith("{\"partner_order_id\":}]"));
    }

    @Test
    public void uploadPhotoSendsThePhotoAndFields() {
        // The photo includes bytes 13, 10, 45 and 45 (CR, LF and two dashes), which the upload
        // must pass through unchanged; the server stores the bytes under the returned id_photo.
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, 0, 13, 10, 45, 45, (byte) 0xD9};
        Map<String, String> fields = new HashMap<>();
        DeviceUtil.INSTANCE.putParams(fields, context);
        fields.put("partner_order_id", "\u8ba2\u53551");
        BaseResponse response = LorriTorApi.INSTANCE.uploadPhoto(photo, fields);
        assertEquals(BaseResponse.SUCCESS, response.getRet_code());
        assertArrayEquals(photo, server.photos.get(response.getId_photo()));

        // Removing partner_order_id makes the same upload fail with 900006.
        fields.remove("partner_order_id");
        assertEquals("900006", LorriTorApi.INSTANCE.uploadPhoto(photo, fields).getRet_code());
    }
}
