/*
 * Receives the result of a network payment: the order id, or a failure code and message.
 */
package com.melsalia.mixsdk;

public interface OnNetPayListener {
	void onSuccess(String orderID);

	void onFail(int code, String msg);
}
