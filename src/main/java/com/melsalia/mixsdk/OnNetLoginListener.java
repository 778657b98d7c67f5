/*
 * Receives the result of a network login: a success entity, or a failure code and message.
 */
package com.melsalia.mixsdk;

import com.melsalia.mixsdk.entity.SuccessEntity;

public interface OnNetLoginListener {
	void onSuccess(SuccessEntity successEntity);

	void onFail(int code, String msg);
}
