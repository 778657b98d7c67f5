/*
 * A payment the pay page reports is held as five public strings, and toString copies them into a
 * map and turns that map into JSON text.
 */
package com.pritario.webviewsdklib.common;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A payment the pay page reports as done; toString gives it as JSON.
 */
public class PayResult {
    public String payAccountId;
    public String orderId;
    public String currencyAmount;
    public String currencyType;
    public String payType;

    @Override
    public String toString() {
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("payAccountId", payAccountId);
        m.put("orderId", orderId);
        m.put("currencyAmount", currencyAmount);
        m.put("currencyType", currencyType);
        m.put("payType", payType);
        // JSONObject quotes and escapes each value, so a field that holds quotes or backslashes
        // still gives valid JSON.
        return new JSONObject(m).toString();
    }
}
