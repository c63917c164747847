/*
 * Tests the request builders and device fields of DeviceUtil, plus FormatMessage. createRequest
 * URL-encodes every parameter and adds device fields at the top level, while createOCRRequest
 * leaves the parameters raw and nests its encoded device fields under fp_info. putParams fills a
 * plain map without encoding, and the phone number is read only when READ_PHONE_STATE is granted.
 */
package com.lorritor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.lorritor.ApiRequest;
import com.lorritor.SessionInfo;
import com.lorritor.module.BaseResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void createRequestEncodesEveryFieldAndTargetsTheServiceUrl() throws Exception {
        SessionInfo.setAccessKey("k 1");
        // The transcode in the JSON is replaced by the argument 1008. Form encoding turns a space
        // into + and & into %26, so a b&c becomes a+b%26c, and the key "k 1" becomes k+1.
        ApiRequest request = DeviceUtil.INSTANCE.createRequest(context, "{\"name\":\"a b&c\",\"transcode\":\"x\"}", "1008", "svc");
        assertEquals(Constants.getRequestUrl("svc"), request.url);
        JSONObject body = new JSONObject(request.body);
        assertEquals("a+b%26c", body.getString("name"));
        assertEquals("1008", body.getString("transcode"));
        assertEquals("k+1", body.getString("access_key"));
        assertEquals("", body.getString("fp_msg"));
        // and_root is compared with isRootSystem rather than a literal, so the check does not
        // depend on the host.
        assertEquals(DeviceUtil.isRootSystem(), body.getString("and_root"));
        assertFalse(body.has("device_info"));
    }

    @Test
    public void createOCRRequestNestsEncodedDeviceFieldsUnderFpInfo() throws Exception {
        ApiRequest request = DeviceUtil.INSTANCE.createOCRRequest(context, "{\"name\":\"a b\"}", "F20181010", "ocr");
        assertEquals(Constants.getOCRRequestUrl("ocr"), request.url);
        JSONObject body = new JSONObject(request.body);
        assertEquals("a b", body.getString("name"));
        JSONObject fp = body.getJSONObject("fp_info");
        assertEquals("F20181010", fp.getString("noProduct"));
        // fp_msg is encoded too, with spaces as + and the comma as %2C.
        assertEquals("errorCode+null%2C+errorMsg+null", fp.getString("fp_msg"));
    }

    @Test
    public void putParamsFillsDeviceFieldsUnencoded() {
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Map<String, String> params = new HashMap<>();
        DeviceUtil.INSTANCE.putParams(params, context);
        // putParams takes no transcode argument and writes 1000. The shadow's SSID keeps its angle
        // brackets, which shows that the values are left unencoded.
        assertEquals("1000", params.get("transcode"));
        assertEquals(context.getPackageName(), params.get("app_id"));
        assertEquals("<unknown ssid>", params.get("wifi_name"));
        assertEquals(DeviceUtil.isRootSystem(), params.get("and_root"));
    }

    @Test
    public void phoneNumberNeedsThePhonePermission() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setLine1Number("13800000000");
        // While READ_PHONE_STATE is denied the number is null; once it is granted, the same call
        // returns the number.
        shadowOf(context).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        assertNull(DeviceUtil.INSTANCE.getPhoneNumber(context));
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("13800000000", DeviceUtil.INSTANCE.getPhoneNumber(context));
    }

    @Test
    public void formatMessageShowsListedCodesBareAndOthersWithTheirCode() {
        FormatMessage format = FormatMessage.getInstance();
        // 900006 and 90001 are among the codes shown bare. A code not on that list, such as 123,
        // is shown as code:message, so the message becomes 123:fail.
        assertEquals("fail", format.formatMessage("900006", "fail"));
        assertEquals("123:fail", format.formatMessage("123", "fail"));
        assertEquals("m", format.formatMessage(new BaseResponse("{\"ret_code\":\"90001\",\"ret_msg\":\"m\"}")));
        assertEquals("1:m", format.formatMessage(new BaseResponse("{\"ret_code\":\"1\",\"ret_msg\":\"m\"}")));
    }
}
