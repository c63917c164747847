package com.lorritor.util;

/**
 * Service addresses. The base URLs are settings: the system properties lorritor.api.url and
 * lorritor.ocr.url, read at each call, with this machine as the default.
 */
public class Constants {
    public static final String API_URL_KEY = "lorritor.api.url";
    public static final String OCR_URL_KEY = "lorritor.ocr.url";

    /**
     * The property is read on every call, so a change applies to the next request. The name is
     * appended as is, so the base must end with "/".
     */
    public static String getRequestUrl(String name) {
        return System.getProperty(API_URL_KEY, "http://127.0.0.1:8080/api/") + name;
    }

    public static String getOCRRequestUrl(String name) {
        return System.getProperty(OCR_URL_KEY, "http://127.0.0.1:8080/ocr/") + name;
    }
}
