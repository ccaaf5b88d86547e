/*
 * main runs play as a JUnit test and prints only failure traces. play launches the game, then for
 * each stdin line invokes the matching public jxgame method on mClient and idles the main looper.
 * It then prints the return value, a new toast, started intents or a killed process. launch() is
 * shared with jxgameTest.
 */
package com.jx.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * 启动: 在 Robolectric 中启动 jxgame, 然后扮演原生游戏, 每行一个调用: 方法名 [参数]
 */
@RunWith(RobolectricTestRunner.class)
public class nativegame {

	public static void main(String[] args) {
		for (Failure f : JUnitCore.runClasses(nativegame.class).getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(0);
	}

	// 按清单的启动意图启动 (create, start, resume)
	static ActivityController<? extends Activity> launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The activity class comes from the manifest's launcher intent for the app's own package.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<?> activity = Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(activity.asSubclass(Activity.class), intent).setup();
	}

	@Test
	public void play() throws Exception {
		// Prints the SDK and Lua calls as they happen.
		ShadowLog.stream = System.out;
		ActivityController<? extends Activity> game = launch();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		int toasts = ShadowToast.shownToastCount();
		for (String line; (line = in.readLine()) != null; ) {
			// The line is split once only, so all text after the name is one argument.
			String[] call = line.trim().split(" ", 2);
			boolean found = false;
			for (Method m : jxgame.class.getMethods()) {
				// getMethods includes inherited public Activity methods, and every match by name
				// and parameter count is called.
				if (m.getName().equals(call[0]) && m.getParameterCount() == call.length - 1) {
					found = true;
					try {
						Object result = m.invoke(jxgame.mClient, (Object[]) (call.length > 1 ? new String[] {call[1]} : null));
						if (m.getReturnType() != void.class) {
							System.out.println("returned: " + result);
						}
					} catch (InvocationTargetException e) {
						System.out.println("threw: " + e.getCause());
					}
				}
			}
			if (!found) {
				System.out.println("no such call: " + call[0]);
			}
			// Runs posted main-looper work, toasts included, before the checks below.
			shadowOf(game.get().getMainLooper()).idle();
			// Only a rise in the count prints, so one toast is not shown twice.
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
			for (Intent started; (started = shadowOf(game.get()).getNextStartedActivity()) != null; ) {
				System.out.println("started: " + started);
			}
			// A kill ends play before the lifecycle run at the end.
			if (ShadowProcess.wasKilled(android.os.Process.myPid())) {
				System.out.println("process killed");
				return;
			}
		}
		game.pause().stop().destroy();
	}
}
