// Stand-in for the channel SDK's callback (com.tfuns): no SDK here.
package com.tfuns.sdk.callback;

import com.tfuns.login.LoginResult;

public interface LoginCallback {
	void onLoginSuccess(int code, LoginResult loginResult);
	void onLoginFailed(int code, String msg);
	void onLoginError(String msg);
}
