package com.lorritor;

/**
 * One service request: the url and the plain JSON body; key, iv and sign are filled by
 * RequestEncryptor and later open the service's encrypted answer.
 */
public class ApiRequest {
    /**
     * body stays the plain JSON; the encrypted body is returned by RequestEncryptor.encrypt, not
     * stored here.
     */
    public String url;
    public String body;
    /**
     * This is null until encrypt sets it.
     */
    public String key;
    public String iv;
    public String sign;

    public ApiRequest(String url, String body) {
        this.url = url;
        this.body = body;
    }
}
