// Stand-in for the channel SDK's callback (com.tfuns): no SDK here.
package com.tfuns.sdk.callback;

public interface InitCallback {
	void onInitSuccess(int code, String msg);
	void onInitFailed(int err, String msg);
	void onInitError(String errorMsg);
}
