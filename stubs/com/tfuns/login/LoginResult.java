// Stand-in for the channel SDK's sign-in result (com.tfuns): no SDK here.
package com.tfuns.login;

public class LoginResult {

	private final String uid;
	private final String uname;
	private final long timeStamp;

	public LoginResult(String uid, String uname, long timeStamp) {
		this.uid = uid;
		this.uname = uname;
		this.timeStamp = timeStamp;
	}

	public String getUid() {
		return uid;
	}

	public String getUname() {
		return uname;
	}

	public long getTimeStamp() {
		return timeStamp;
	}
}
