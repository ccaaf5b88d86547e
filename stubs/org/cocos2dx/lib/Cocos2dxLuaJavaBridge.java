// Stand-in for cocos2d-x's Java-to-Lua bridge: no Lua game here, so it logs each call as the game would get it.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {

	public static void callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
		// Only logs, where cocos2d-x's method is native and runs the Lua function.
		Log.i("lua", luaFunctionName + "(" + value + ")");
	}
}
