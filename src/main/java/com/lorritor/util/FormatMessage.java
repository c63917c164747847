/*
 * Turns a server return code and message into display text. Codes in a fixed list show the message
 * alone, and any other code shows as "code:message".
 */
package com.lorritor.util;

import com.lorritor.module.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class FormatMessage {

    private List<String> errorCodes;

    private static FormatMessage instance = null;

    /**
     * Lazily created singleton with a double check under the class lock, so the list is built
     * once.
     */
    public static FormatMessage getInstance() {
        if (instance == null) {
            synchronized (FormatMessage.class) {
                if (instance == null) {
                    instance = new FormatMessage();
                }
            }
        }
        return instance;
    }


    private FormatMessage() {
        errorCodes = new ArrayList<>();
        errorCodes.add("900001");
        errorCodes.add("900002");
        errorCodes.add("900003");
        errorCodes.add("900004");
        errorCodes.add("900005");
        errorCodes.add("900006");
        errorCodes.add("900007");
        errorCodes.add("900011");
        errorCodes.add("900012");
        errorCodes.add("900013");
        errorCodes.add("900014");
        errorCodes.add("900015");
        errorCodes.add("900016");
        errorCodes.add("900017");
        errorCodes.add("900018");
        errorCodes.add("90001");
        errorCodes.add("500016");
    }

    public String formatMessage(BaseResponse response) {
        // Matching uses exact string equality, so "900011" shows only its message, while code
        // "123" with message "x" gives "123:x".
        if (errorCodes.contains(response.getRet_code())) {
            return response.getRet_msg();
        }else{
            return response.getRet_code() + ":" + response.getRet_msg();
        }
    }

    /**
     * Applies the same rule to a code and message passed separately; a null code is not in the
     * list and prints as "null".
     */
    public String formatMessage(String code,String msg){
        if (errorCodes.contains(code)){
            return msg;
        }else{
            return code + ":" + msg;
        }

    }
}
