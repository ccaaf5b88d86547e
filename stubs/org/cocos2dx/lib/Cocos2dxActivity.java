// Stand-in for cocos2d-x's Cocos2dxActivity: no engine here. It keeps the context, loads the
// native library (and goes on without it), shows the game's view and runs GL tasks at once.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public abstract class Cocos2dxActivity extends Activity {

	private static Context sContext = null;

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		try {
			onLoadNativeLibraries();
		} catch (UnsatisfiedLinkError e) {
			Log.w("cocos2d-x", "going on without the native game: " + e.getMessage());
		}
		setContentView(onCreateView());
	}

	protected abstract void onLoadNativeLibraries();

	public abstract Cocos2dxGLSurfaceView onCreateView();

	public void runOnGLThread(Runnable runnable) {
		// Runs the task at once, where cocos2d-x queues it on the GL thread.
		runnable.run();
	}
}
