/*
 * Callback pair that receives a string message on success or on error.
 */
package com.pridevio.game.http;

public interface OnResponseListner {
	public void onSucess(String msg);
	public void onError(String msg);
}
