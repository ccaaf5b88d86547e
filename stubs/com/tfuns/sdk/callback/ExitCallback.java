// Stand-in for the channel SDK's callback (com.tfuns): no SDK here.
package com.tfuns.sdk.callback;

public interface ExitCallback {
	void onExit(boolean needExit);
}
