/*
 * No-op payment outcome callbacks; subclasses override only those they need.
 */
package com.teltario.sdk.listener;

public class PayListener {

    public void onPaySuccess(){}

    public void onPayFailure(){}

    public void onPayCancel(){}
}
