/*
 * Stand-in for a payment plugin on a billing service, which can't be had here. PluginWrapper
 * creates it from the plugins setting like any payment plugin. It takes no money: every order
 * gets an order id and is answered unpaid through RSDKIAP.onCallBack.
 */
package com.peltetra.stub;

import android.content.Context;

import com.peltetra.framework.java.RSDKIAP;

import java.util.Hashtable;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingStandIn {
    /** The result code of an order that was not paid. */
    public static final int PAY_UNPAID = 1;
    private String orderId = "";

    public BillingStandIn(Context context) {
    }

    public void payForProduct(Hashtable<String, String> order) throws JSONException {
        orderId = UUID.randomUUID().toString();
        JSONObject answer = new JSONObject();
        answer.put("order_id", orderId);
        answer.put("product_id", order.get("Product_Id"));
        answer.put("status", "unpaid");
        RSDKIAP.onCallBack(PAY_UNPAID, answer.toString());
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPluginVersion() {
        return "1.0.0";
    }

    public String getSDKVersion() {
        return "stand-in";
    }
}
