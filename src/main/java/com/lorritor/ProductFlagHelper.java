package com.lorritor;

/**
 * The product number sent with each request: the service bills by the trans code itself.
 */
public class ProductFlagHelper {

    /**
     * Returns the trans code unchanged, null included.
     */
    public static String getNoProduct(String transCode) {
        return transCode;
    }
}
