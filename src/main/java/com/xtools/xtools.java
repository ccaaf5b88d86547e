/*
 * initJni must store the activity before onCallFunctionToDo hands a Lua global call to that
 * activity's GL thread. The other helpers read the storage path, check that a path exists and
 * delete a path recursively.
 */
package com.xtools;

import android.os.Environment;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class xtools {

	private static Cocos2dxActivity mActivity = null;

	public static void initJni(Cocos2dxActivity activity) {
		mActivity = activity;
	}

	// 通知游戏: 在GL线程调用Lua的全局函数 name(value)
	public static void onCallFunctionToDo(final String name, final String value) {
		mActivity.runOnGLThread(new Runnable() {
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(name, value);
			}
		});
	}

	public static String getExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static boolean fileIsExists(String path) {
		return new File(path).exists();
	}

	// 删除文件, 或文件夹及其中所有文件
	public static void deleteSDFile(String path) {
		// listFiles is null for plain files and missing paths, so only folders recurse; children
		// go first so each folder is empty by the time it is deleted.
		File[] files = new File(path).listFiles();
		if (files != null) {
			for (File f : files) {
				deleteSDFile(f.getPath());
			}
		}
		new File(path).delete();
	}
}
