// Stand-in for the channel SDK's report types (com.tfuns): no SDK here.
package com.tfuns.constant;

public class UploadType {
	public static final int ENTERGAME = 0;
	public static final int CREATEROLE = 1;
	public static final int TUTORIAL = 2;
	public static final int LEVELUP = 3;
	public static final int EXITGAME = 4;
}
