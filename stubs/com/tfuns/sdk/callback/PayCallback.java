// Stand-in for the channel SDK's callback (com.tfuns): no SDK here.
package com.tfuns.sdk.callback;

public interface PayCallback {
	void onPaySuccess(int code, String msg);
	void onPayFailed(int code, String msg);
	void onPayError(String msg);
}
