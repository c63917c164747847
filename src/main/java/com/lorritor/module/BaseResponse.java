package com.lorritor.module;

import com.lorritor.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A service answer in the SDK's format: ret_code and ret_msg, plus the ids the auth flow reads. An
 * answer that is not JSON reads as the network failure 900002.
 */
public class BaseResponse {
    /**
     * Only this ret_code counts as success.
     */
    public static final String SUCCESS = "000000";

    private JSONObject json;

    /**
     * Text that does not parse as JSON, such as an HTML error page, becomes ret_code 900002 with a
     * fixed message.
     */
    public BaseResponse(String result) {
        try {
            json = new JSONObject(result);
        } catch (JSONException e) {
            json = new JSONObject();
            try {
                json.put("ret_code", "900002");
                json.put("ret_msg", "\u7f51\u7edc\u5f02\u5e38\uff0c\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25");
            } catch (JSONException ignored) {
            }
        }
    }

    public BaseResponse(String result, ApiRequest request) {
        this(result);
    }

    /**
     * Fills the template's %s, inside a JSON string, with the detail, e.g. the cause of a parameter
     * error; the detail is escaped, so it reads back whole.
     */
    public static BaseResponse createResponse(String template, String detail) {
        // quote escapes the detail and wraps it in quotes, and the substring strips the outer
        // pair. For example, a"b enters the template as a\"b.
        String quoted = JSONObject.quote(String.valueOf(detail));
        return new BaseResponse(String.format(template, quoted.substring(1, quoted.length() - 1)));
    }

    public boolean isSuccess() {
        return SUCCESS.equals(getRet_code());
    }

    public String getRet_code() {
        // optString gives "" for a missing field, so an answer without ret_code is never a
        // success.
        return json.optString("ret_code");
    }

    public String getRet_msg() {
        return json.optString("ret_msg");
    }

    public String getId_photo() {
        return json.optString("id_photo");
    }

    public String getId_order() {
        return json.optString("id_order");
    }
}
