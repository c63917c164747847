/*
 * Sends requests to a remote service by HTTP(S) POST and returns each reply as a BaseResponse.
 * Caught failures become a fixed JSON error body. The business methods at the end pass a transCode
 * and service name to doRequest. doRequest builds an ApiRequest through DeviceUtil, and
 * sendRequest encrypts and posts its body. readResponse then calls parseResponse, which reads the
 * reply and decrypts it with the request's key, iv and sign when it carries a payload. uploadPhoto
 * takes a separate multipart path and passes a null request, so its reply is never decrypted. Each
 * send first installs a TlsSocketFactory as the process-wide default HTTPS socket factory.
 */
package com.lorritor;

import android.content.Context;

import com.lorritor.module.BaseResponse;
import com.lorritor.util.Constants;
import com.lorritor.util.DeviceUtil;
import com.lorritor.util.ULog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single-constant enum, so INSTANCE is the one shared instance. It has no mutable fields, so
 * calls share state only through the default HTTPS socket factory.
 */
public enum LorriTorApi {
    INSTANCE;

    private static final String LOG_TAG = LorriTorApi.class.getSimpleName();

    /**
     * Used for both the connect and the read timeout, 15000 ms or 15 s each. A wait longer than
     * that surfaces as SocketTimeoutException.
     */
    private final int timeoutMs = 15000;


    /**
     * 照片上传
     */
    public BaseResponse uploadPhoto(byte[] imageBytes, Map<String, String> params) {

        // A fresh random UUID per upload separates the multipart parts. It must match the boundary
        // in the Content-Type header and every delimiter line written below.
        String boundary = UUID.randomUUID().toString();
        String hyphens = "--";
        String lineEnd = "\r\n";

        try {
            URL url = new URL(Constants.getRequestUrl("photoup"));
            ULog.i(LOG_TAG, "url:" + url);

            // Passing three nulls to init makes the context use the platform's default key
            // managers, trust managers and random source.
            SSLContext sc = SSLContext.getInstance("TLSv1");
            sc.init(null, null, null);
            //设置httpsURLConnection的TLS加密协议
            TlsSocketFactory sf = new TlsSocketFactory(sc.getSocketFactory());
            // The default factory is static and process-wide, so it applies to every
            // HttpsURLConnection opened afterwards. It has to be set before openConnection for
            // this request to use it.
            HttpsURLConnection.setDefaultSSLSocketFactory(sf);

            // The chunked mode set next streams the body in 65536-byte chunks, so the total length
            // need not be known before writing.
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            //允许Output流, 以POST形式传输
            conn.setChunkedStreamingMode(1024 * 64);
            conn.setReadTimeout(timeoutMs);
            conn.setConnectTimeout(timeoutMs);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", "utf-8");
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            //binds.
            StringBuilder bindStringBuilder = new StringBuilder();
            // Each map entry becomes one text part. For params {"a":"1"} and boundary B, the
            // builder gets "--B", a Content-Disposition line naming a, the text/plain and 8bit
            // header lines, an empty line, then "1", each ended by CRLF. An empty map writes no
            // text parts, and only the photo part follows.
            Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                bindStringBuilder.append(hyphens)
                        .append(boundary)
                        .append(lineEnd);

                bindStringBuilder.append("Content-Disposition: form-data; name=\"")
                        .append(entry.getKey())
                        .append("\"")
                        .append(lineEnd);

                bindStringBuilder.append("Content-Type: text/plain; charset=")
                        .append("utf-8")
                        .append(lineEnd);

                bindStringBuilder.append("Content-Transfer-Encoding: 8bit").append(lineEnd);
                bindStringBuilder.append(lineEnd);
                bindStringBuilder.append(entry.getValue()).append(lineEnd);
            }
            // All text parts go out in one write before the photo part, so the server reads the
            // fields first. getBytes uses the platform default charset here.
            new DataOutputStream(conn.getOutputStream()).write(bindStringBuilder.toString().getBytes());

            DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
            //写入图片部分
            StringBuilder photoHeader = new StringBuilder();
            // The file part always uses buf_photo as both its field name and its file name,
            // whatever image is sent.
            String fileName = "buf_photo";
            String fileKey = "buf_photo";
            photoHeader.append(hyphens)
                    .append(boundary)
                    .append(lineEnd);
            photoHeader.append("Content-Disposition: form-data; ")
                    .append("name=\"")
                    .append(fileKey)
                    .append("\"; filename=\"")
                    .append(fileName)
                    .append("\"")
                    .append(lineEnd);

            photoHeader.append("Content-Type: application/octet-stream; charset=").append("utf-8").append(lineEnd);
            photoHeader.append(lineEnd);

            outStream.write(photoHeader.toString().getBytes());
            // The image bytes are written raw, with no encoding. A null imageBytes throws here and
            // ends in the generic Exception handler below.
            outStream.write(imageBytes, 0, imageBytes.length);
            // This CRLF ends the file part. The delimiter with trailing hyphens, --boundary--,
            // then closes the whole multipart body and must be the last thing written.
            outStream.write(lineEnd.getBytes());
            outStream.write((hyphens + boundary + hyphens + lineEnd).getBytes());
            outStream.flush();
            // Closing the stream finishes the chunked request body before readResponse asks for
            // the status code.
            outStream.close();

            // A null request tells parseResponse to return the body as text, without JSON parsing
            // or decryption.
            return readResponse(conn, null);

        } catch (IOException e) {
            e.printStackTrace();
            ULog.e(LOG_TAG, "IOException " + e.toString());
            // Every catch in this method returns the same fixed JSON body with ret_code 900002.
            // The exception itself is only logged.
            return new BaseResponse("{\"ret_code\":\"900002\",\"ret_msg\":\"\u7f51\u7edc\u5f02\u5e38\uff0c\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25\"}");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            ULog.e(LOG_TAG, "NoSuchAlgorithmException " + e.toString());

            return new BaseResponse("{\"ret_code\":\"900002\",\"ret_msg\":\"\u7f51\u7edc\u5f02\u5e38\uff0c\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25\"}");
        } catch (KeyManagementException e) {
            e.printStackTrace();
            ULog.e(LOG_TAG, "KeyManagementException " + e.toString());

            return new BaseResponse("{\"ret_code\":\"900002\",\"ret_msg\":\"\u7f51\u7edc\u5f02\u5e38\uff0c\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25\"}");
        } catch (Exception e) {
            e.printStackTrace();
            ULog.e(LOG_TAG, "Exception " + e.toString());

            return new BaseResponse("{\"ret_code\":\"900002\",\"ret_msg\":\"\u7f51\u7edc\u5f02\u5e38\uff0c\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25\"}");
        }

    }


    /**
     * Only status 200 leads to reading the body. Any other status logs the code and message and
     * yields a BaseResponse built from an empty string. An IOException from getResponseCode
     * propagates to the caller's handlers.
     */
    private BaseResponse readResponse(HttpURLConnection conn, ApiRequest request) throws IOException {

        BaseResponse response;

        int code = conn.getResponseCode();
        if (code == HttpURLConnection.HTTP_OK) {
            response = parseResponse(conn.getInputStream(), request);
        } else {
            response = new BaseResponse("");
            ULog.i(LOG_TAG, "http_code : " + code + " -- " + conn.getResponseMessage());
        }

        return response;
    }

    /**
     * 发送http请求，isEncrypt 为 true 时加密请求体
     */
    public BaseResponse sendRequest(ApiRequest request, boolean isEncrypt) throws IOException {
        // reqBody starts as the plain body and is replaced by the encrypted form when isEncrypt is
        // true. Only reqBody is sent.
        String reqBody = request.body;

        //ReqBody：请求参数body体
        ULog.i(LOG_TAG, "reqBody:" + request.body);

        //请求参数加密传输
        if (isEncrypt) {
            try {
                // If encryption throws, nothing is sent and the 900002 response is returned with
                // the exception message attached.
                reqBody = RequestEncryptor.encrypt(request);
            } catch (Exception e) {
                e.printStackTrace();
                ULog.e(LOG_TAG, "Exception " + e.toString());
                return BaseResponse.createResponse("{\"ret_code\":\"900002\",\"ret_msg\":\"\u7f51\u7edc\u5f02\u5e38\uff0c\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25\"}", e.getMessage());
            }
        }

        //url & reqBody
        ULog.i(LOG_TAG, "url:" + request.url);
        ULog.i(LOG_TAG, "reqBody encrypt:" + reqBody);


        // A malformed request.url throws MalformedURLException here, outside the try. It therefore
        // leaves this method as the declared IOException.
        URL url = new URL(request.url);

        try {
            SSLContext sc = SSLContext.getInstance("TLSv1");
            sc.init(null, null, null);
            //设置httpsURLConnection的TLS加密协议
            TlsSocketFactory sf = new TlsSocketFactory(sc.getSocketFactory());
            // The same process-wide factory replacement as in uploadPhoto, repeated on every send.
            HttpsURLConnection.setDefaultSSLSocketFactory(sf);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setReadTimeout(timeoutMs);
            conn.setConnectTimeout(timeoutMs);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/json;boundary=" + UUID.randomUUID().toString());
            conn.setRequestProperty("Content-Type", "application/json");
            // Content-Length must be the byte count, not the character count. With UTF-8, the
            // Android default, a 4-character body holding one 3-byte character gives 6 bytes.
            byte[] bodyBytes = reqBody.getBytes();
            // Fixed-length mode declares that exact length, so exactly bodyBytes.length bytes must
            // be written before the response is read.
            conn.setFixedLengthStreamingMode(bodyBytes.length);
            OutputStream os = conn.getOutputStream();
            os.write(bodyBytes);
            os.flush();

            // Passing the request lets parseResponse decrypt a payload with the key, iv and sign
            // stored on it.
            return readResponse(conn, request);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            ULog.e(LOG_TAG, "NoSuchAlgorithmException " + e.toString());
            return BaseResponse.createResponse("{\"ret_code\":\"900002\",\"ret_msg\":\"\u7f51\u7edc\u5f02\u5e38\uff0c\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25\"}", e.getMessage());
        } catch (KeyManagementException e) {
            e.printStackTrace();
            ULog.e(LOG_TAG, "KeyManagementException " + e.toString());
            return BaseResponse.createResponse("{\"ret_code\":\"900002\",\"ret_msg\":\"\u7f51\u7edc\u5f02\u5e38\uff0c\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25\"}", e.getMessage());
        } catch (SocketTimeoutException e) {
            // A connect or read that exceeds timeoutMs lands here. Like the other catches, it
            // returns 900002 with the exception message.
            ULog.e(LOG_TAG, "SocketTimeoutException " + e.toString());
            e.printStackTrace();
            return BaseResponse.createResponse("{\"ret_code\":\"900002\",\"ret_msg\":\"\u7f51\u7edc\u5f02\u5e38\uff0c\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25\"}", e.getMessage());
        } catch (Exception e) {
            // Any other failure inside the try is caught here, including IOExceptions from
            // connecting, writing or reading. So only the URL construction above can throw out of
            // this method.
            e.printStackTrace();
            ULog.e(LOG_TAG, "Exception " + e.toString());
            return BaseResponse.createResponse("{\"ret_code\":\"900002\",\"ret_msg\":\"\u7f51\u7edc\u5f02\u5e38\uff0c\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25\"}", e.getMessage());
        }
    }

    /**
     * 发送加密形式http请求
     */
    public BaseResponse sendRequest(ApiRequest request) throws IOException {
        // The one-argument form always encrypts, and doRequest uses it for every business call.
        return sendRequest(request, true);
    }

    /**
     * Reads the whole stream and closes it even when reading fails. Only then does it decide how
     * to interpret the text.
     */
    public BaseResponse parseResponse(InputStream in, ApiRequest request) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] tmp = new byte[1024];
        int size;
        try {
            // Copies in 1024-byte blocks until read returns -1, so the full body is in memory
            // before any parsing.
            while ((size = in.read(tmp)) != -1) {
                baos.write(tmp, 0, size);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A read error returns the 900002 response at once, and the finally block still closes
            // the stream.
            return BaseResponse.createResponse("{\"ret_code\":\"900002\",\"ret_msg\":\"\u7f51\u7edc\u5f02\u5e38\uff0c\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25\"}", e.getMessage());
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // new String without a charset decodes with the platform default, which is UTF-8 on
        // Android.
        String result = new String(baos.toByteArray());
        // Without a request there is no key material, so the raw text is returned. uploadPhoto
        // relies on this.
        if (request == null)
            return new BaseResponse(result);

        try {
            JSONObject jo = new JSONObject(result);

            // Only a JSON object with a payload field is decrypted. A JSON reply without one
            // passes through unchanged as text.
            if (jo.has("payload")) {
                String payload = jo.optString("payload");
                // The decrypted text replaces the whole reply, so the BaseResponse sees the
                // decrypted content and not the outer envelope.
                result = ResponseDecryptor.decrypt(payload, request.key, request.iv, request.sign);
                ULog.i(LOG_TAG, result);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // A body that does not parse as a JSON object becomes an empty string, so no exception
            // reaches the caller.
            result = "";
        }

        return new BaseResponse(result, request);
    }

    /**
     * 具体执行业务请求
     * 根据请求生成对应加密密钥等参数
     */
    private BaseResponse doRequest(Context context, String paramString, String transCode, String service) {
        BaseResponse response;
        try {
            ApiRequest request;
            // Only these three codes go through createOCRRequest, and every other code goes
            // through createRequest. They match drivingLicenceOcr, vehicleLicenceOcr and
            // bankCardOcr.
            if ("F20181010".equals(transCode) || "F20181022".equals(transCode) || "F20181023".equals(transCode)) {
                request = DeviceUtil.INSTANCE.createOCRRequest(context, paramString, transCode, service);
            } else
                request = DeviceUtil.INSTANCE.createRequest(context, paramString, transCode, service);

            // INSTANCE is this same object, since the enum has one constant.
            response = INSTANCE.sendRequest(request);
        } catch (IOException e) {
            e.printStackTrace();
            ULog.e(LOG_TAG, "error : " + e.getMessage());
            // An IOException reaching here escaped sendRequest's own handling, for example from an
            // invalid URL. A timeout gets a fixed tip; anything else carries its own message.
            String tip = e instanceof SocketTimeoutException ? "读取响应超时" : e.getMessage();
            response = BaseResponse.createResponse("{\"ret_code\":\"900002\",\"ret_msg\":\"\u7f51\u7edc\u5f02\u5e38\uff0c\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25\"}", tip);
        } catch (JSONException e) {
            e.printStackTrace();
            ULog.e(LOG_TAG, "error : " + e.getMessage());
            // sendRequest does not declare JSONException, so this can only come from building the
            // request. It maps to ret_code 900006 instead of 900002.
            response = BaseResponse.createResponse("{\"ret_code\":\"900006\",\"ret_msg\":\"\u5546\u6237\u8bf7\u6c42\u53c2\u6570\u6821\u9a8c\u9519\u8bef[%s]\"}", e.getMessage());
        }
        return response;
    }

    /**
     * 身份证识别接口
     */
    public BaseResponse getIdCardInfoPre(Context context, String paramString, String transCode) {
        // Here and in getIdCardInfoOcr the caller supplies the transCode. The remaining methods
        // pass fixed codes.
        return doRequest(context, paramString, transCode, "idcardinfopre");
    }

    public BaseResponse getIdCardInfoOcr(Context context, String paramString, String transCode) {
        return doRequest(context, paramString, transCode, "idcardinfoOcr");
    }

    /**
     * 超级活体认证接口
     */
    public BaseResponse superRealAuth(Context context, String paramString) {
        return doRequest(context, paramString, "1008", "superrealauth");
    }

    /**
     * 单张活体认证接口
     */
    public BaseResponse singleCompareRealAuth(Context context, String paramString) {
        return doRequest(context, paramString, "1007", "singlecomparerealauth");
    }

    /**
     * 轻量版活体认证接口
     */
    public BaseResponse simpleSuperRealAuth(Context context, String paramString) {
        return doRequest(context, paramString, "1012", "simplesuperrealauth");
    }

    /**
     * 认证结果拉取
     */
    public BaseResponse identityAuthQuery(Context context, String paramString) {
        return doRequest(context, paramString, "1016", "identityauthquery");
    }

    public BaseResponse sectionalChargeSimpleAuth(Context context, String paramString) {
        // Uses the same transCode 1012 as simpleSuperRealAuth and differs only in the service
        // name.
        return doRequest(context, paramString, "1012", "sectionalchargesimpleauth");
    }

    public BaseResponse livingFaceRealAuth(Context context, String paramString) {
        return doRequest(context, paramString, "1011", "livingfacerealauth");
    }

    /**
     * 人脸比对
     */
    public BaseResponse simpleFaceCompare(Context context, String paramString) {
        return doRequest(context, paramString, "1018", "simplefacecompare");
    }

    public BaseResponse simpleSuperAuthPhoto(Context context, String paramString) {
        return doRequest(context, paramString, "1013", "simplesuperauthphoto");
    }

    public BaseResponse idCardSingleOcr(Context context, String paramString) {
        return doRequest(context, paramString, "1021", "idcardsingleocr");
    }

    public BaseResponse queryConfig(Context context, String paramString) {
        return doRequest(context, paramString, "1001", "queryconfig");
    }


    public BaseResponse drivingLicenceOcr(Context context, String paramString) {
        // One of the three codes that doRequest routes to createOCRRequest.
        return doRequest(context, paramString, "F20181010", "driving_licence_ocr");
    }


    public BaseResponse vehicleLicenceOcr(Context context, String paramString) {
        return doRequest(context, paramString, "F20181022", "vehicle_licence_ocr");
    }

    public BaseResponse bankCardOcr(Context context, String paramString) {
        return doRequest(context, paramString, "F20181023", "bank_card_ocr");
    }

    public BaseResponse modelConfig(Context context, String paramString) {
        // 20181203 is not in the OCR list in doRequest, so model_config goes through
        // createRequest.
        return doRequest(context, paramString, "20181203", "model_config");
    }

    public BaseResponse idCardQuality(Context context, String paramString) {
        // F20190121 is not among the three OCR codes checked in doRequest, so this call goes
        // through createRequest.
        return doRequest(context, paramString, "F20190121", "idcard_quality");
    }

}
