// Stand-in for the channel SDK (com.tfuns): no sign-in or billing service here. It signs in a new
// local guest account each time, logs what the game reports, and its billing answers unpaid.
package com.tfuns.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tfuns.login.LoginResult;
import com.tfuns.sdk.callback.ExitCallback;
import com.tfuns.sdk.callback.InitCallback;
import com.tfuns.sdk.callback.LoginCallback;
import com.tfuns.sdk.callback.LogoutCallback;
import com.tfuns.sdk.callback.PayCallback;

import java.util.Arrays;
import java.util.HashMap;

public class TfunsSDK {

	private static TfunsSDK instance = null;
	private static int guests = 0;

	public static TfunsSDK getInstance(Context context) {
		if (instance == null) {
			instance = new TfunsSDK();
		}
		return instance;
	}

	private static void report(Object... given) {
		Log.i("TfunsSDK", Arrays.toString(given));
	}

	public void initSDK(Activity activity, boolean a, InitCallback callback, boolean b, boolean c) {
		report("initSDK", a, b, c);
		callback.onInitSuccess(0, "");
	}

	public void login(Activity activity, LoginCallback callback) {
		guests++;
		report("login", guests);
		callback.onLoginSuccess(0, new LoginResult("" + guests, "guest" + guests, System.currentTimeMillis() / 1000));
	}

	public void logOut(Activity activity, LogoutCallback callback) {
		report("logOut");
		callback.onLogoutSuccess();
	}

	public void exitGame(Activity activity, ExitCallback callback) {
		report("exitGame");
		callback.onExit(true);
	}

	public void pay(HashMap<String, Object> map, PayCallback callback, Activity activity) {
		report("pay", map);
		callback.onPayFailed(-1, "unpaid");
	}

	public void uploadPurchased(String money, String level) {
		report("uploadPurchased", money, level);
	}

	public void uploadUserInfo(int type, Activity activity, String roleId, String roleName, String roleLevel,
			String serverId, String serverName, String money, String vip) {
		report("uploadUserInfo", type, roleId, roleName, roleLevel, serverId, serverName, money, vip);
	}

	public void role_login_feedback(String uname, int serverId, boolean success) {
		report("role_login_feedback", uname, serverId, success);
	}

	public void showNotice(Activity activity) {
		report("showNotice");
	}

	public void sdkOnStart(Activity activity) {
		report("sdkOnStart");
	}

	public void sdkOnStop(Activity activity) {
		report("sdkOnStop");
	}

	public void sdkOnDestroy(Activity activity) {
		report("sdkOnDestroy");
	}

	public void sdkOnResume(Activity activity) {
		report("sdkOnResume");
	}

	public void sdkOnPause(Activity activity) {
		report("sdkOnPause");
	}

	public void sdkOnWindowFocusChanged(Activity activity, boolean hasFocus) {
		report("sdkOnWindowFocusChanged", hasFocus);
	}

	public void handleResult(int requestCode, int resultCode, Intent data) {
		report("handleResult", requestCode, resultCode, data);
	}
}
