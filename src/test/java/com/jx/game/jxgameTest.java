/*
 * Launches the game afresh for each test over a temporary folder posing as mounted external
 * storage, then drives it through the static jxgame.mClient. Each test checks what reached the
 * stub channel SDK and the Lua bridge. Both stubs log every call, so said() turns ShadowLog into
 * searchable text, and use() swaps in an SDK subclass that overrides one answer to drive the
 * failure paths.
 */
package com.jx.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tfuns.constant.UploadType;
import com.tfuns.sdk.TfunsSDK;
import com.tfuns.sdk.callback.LoginCallback;
import com.tfuns.sdk.callback.LogoutCallback;
import com.tfuns.sdk.callback.PayCallback;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class jxgameTest {

	/**
	 * Single-quoted JSON order for onSdkPay; its userId, serverSel, accountId, order, nItemType,
	 * goodmoney and gameIP reappear joined by underscores as ext in the pay map.
	 */
	private static final String ORDER = "{'url':'','regionMoney':'6.5','goodmoney':'65','goodName':'gold','goodId':'g1',"
			+ "'userId':'42','userName':'hero','bili':'100','userLv':'3','userVip':'0','serverName':'s1','serverSel':'2',"
			+ "'accountId':'a7','order':'o1','nItemType':'1','gameIP':'game.local'}";

	@Rule
	public TemporaryFolder sd = new TemporaryFolder();

	/**
	 * The res folder, holding one file, sits under a folder named as the package; the game must
	 * remove that parent folder when no obb is found.
	 */
	private File leftover;
	private ActivityController<? extends Activity> game;

	@Before
	public void start() throws Exception {
		// Storage must be mounted and rooted at the temporary folder before launch, so that
		// getSDPath and the leftover cleanup both point here.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(sd.getRoot().toPath());
		leftover = sd.newFolder("com.evvofen.legacy.en", "res");
		new File(leftover, "a.dat").createNewFile();
		game = nativegame.launch();
	}

	// 游戏和SDK收到的调用, 读后清空
	private static String said() {
		StringBuilder said = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			said.append(item.msg).append('\n');
		}
		// Clearing means each call returns only what came since the last one; launch calls such as
		// initSDK and sdkOnStart stay in the log until a test's first call.
		ShadowLog.clear();
		return said.toString();
	}

	private static String uid(String said) {
		// \w* accepts an empty uid, which is how a failed sign-in shows, and the assert message is
		// the whole log.
		Matcher m = Pattern.compile("loginSuccess\\((\\w*)\\|\\|\\)").matcher(said);
		assertTrue(said, m.find());
		return m.group(1);
	}

	private static void use(TfunsSDK sdk) throws Exception {
		// Sets the private sdk field on jxgame.mClient, so the game's later SDK calls reach the
		// given subclass.
		Field field = jxgame.class.getDeclaredField("sdk");
		field.setAccessible(true);
		field.set(jxgame.mClient, sdk);
	}

	private static String report(String type, String level) {
		jxgame.mClient.setUserInfo("{'serverSel':'0','nType':'" + type + "','userLv':'" + level
				+ "','userId':'42','userName':'hero','serverName':'s1','userEMoney':'5','userVip':'0'}");
		return said();
	}

	@Test
	public void startsTheGame() {
		assertEquals("com.evvofen.legacy.en", jxgame.mClient.getPackageName());
		ViewGroup content = jxgame.mClient.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof LuaGLSurfaceView);
		int flags = jxgame.mClient.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue(said().contains("[initSDK,"));
	}

	@Test
	public void handsTheLifeCycleToTheSdk() {
		game.windowFocusChanged(true);
		jxgame.mClient.onActivityResult(1, 2, null);
		game.pause().stop().destroy();
		String said = said();
		// These are prefix matches, since handleResult is logged with the null intent after its
		// codes.
		for (String call : new String[] {"sdkOnStart", "sdkOnResume", "sdkOnWindowFocusChanged, true",
				"handleResult, 1, 2", "sdkOnPause", "sdkOnStop", "sdkOnDestroy"}) {
			assertTrue(call, said.contains("[" + call));
		}
	}

	@Test
	public void signsInAndSwitchesToANewAccount() {
		jxgame.mClient.onSdkSwitch();
		// The stub gives each sign-in a new number, so a switch must log out and bring back a
		// different uid.
		String first = uid(said());
		jxgame.mClient.onSdkLogin();
		String said = said();
		assertTrue(said.contains("[logOut]"));
		assertFalse(uid(said).isEmpty());
		assertNotEquals(first, uid(said));
	}

	@Test
	public void aFailedSignInTellsTheGameNoOne() throws Exception {
		use(new TfunsSDK() {
			@Override
			public void login(Activity activity, LoginCallback callback) {
				callback.onLoginFailed(1, "refused");
			}
		});
		jxgame.mClient.onSdkLogin();
		// A failed sign-in still calls loginSuccess, with an empty uid.
		assertEquals("", uid(said()));
		assertEquals("Login Failed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRefusedSignOutIsShownAndNotRepeated() throws Exception {
		final int[] calls = {0};
		use(new TfunsSDK() {
			@Override
			public void logOut(Activity activity, LogoutCallback callback) {
				// It refuses up to four times, so any retry would push calls past 1.
				if (++calls[0] < 5) {
					callback.onLogoutFailed();
				}
			}
		});
		jxgame.mClient.onSdkLoginOut();
		assertEquals(1, calls[0]);
		assertEquals("Logout Failed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reportsRoleEvents() {
		String enter = report("0", "1");
		// No sign-in happened in this test, so uname is empty; serverSel 0 is reported as server
		// 1.
		assertTrue(enter, enter.contains("[role_login_feedback, , 1, true]"));
		assertTrue(enter.contains("[showNotice]"));
		assertTrue(enter.contains("[uploadUserInfo, " + UploadType.ENTERGAME + ", 42, hero, 1, 1, s1, 5, 0]"));
		assertTrue(report("1", "1").contains("[uploadUserInfo, " + UploadType.CREATEROLE + ","));
		assertTrue(report("3", "1").contains("[uploadUserInfo, " + UploadType.EXITGAME + ","));
		// For nType 2 the level decides: 8 gives TUTORIAL, 28 gives LEVELUP and 9 gives nothing.
		assertTrue(report("2", "8").contains("[uploadUserInfo, " + UploadType.TUTORIAL + ","));
		assertTrue(report("2", "28").contains("[uploadUserInfo, " + UploadType.LEVELUP + ","));
		assertEquals("", report("2", "9"));
		jxgame.mClient.setUserInfo("{'serverSel':'1','nType':'3'}");
		assertEquals("", said());
	}

	@Test
	public void paysOnceInThreeSecondsAndShowsTheUnpaidAnswer() {
		jxgame.mClient.onSdkPay(ORDER);
		String said = said();
		// pay_money is 650 for regionMoney 6.5; the map is logged through HashMap.toString, hence
		// the key=value form.
		assertTrue(said, said.contains("pay_money=650,"));
		assertTrue(said.contains("ext=42_2_a7_o1_1_65_game.local,"));
		assertTrue(said.contains("ext1=6500"));
		assertEquals("PayFailed code:-1,msg:unpaid", ShadowToast.getTextOfLatestToast());
		// A repeat right after the first logs nothing, so it never reached the SDK.
		jxgame.mClient.onSdkPay(ORDER);
		assertEquals("", said());
	}

	@Test
	public void aPaymentTellsTheGame() throws Exception {
		use(new TfunsSDK() {
			@Override
			public void pay(HashMap<String, Object> map, PayCallback callback, Activity activity) {
				callback.onPaySuccess(0, "paid");
			}
		});
		jxgame.mClient.onSdkPay(ORDER);
		String said = said();
		assertTrue(said.contains("[uploadPurchased, 650, 3]"));
		assertTrue(said.contains("paySuccess()"));
	}

	@Test
	public void exitsThroughTheSdk() {
		jxgame.mClient.onExitGame();
		// The stub's exitGame answers onExit(true), and the game then kills its own process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void installsAnExistingUpdateOnly() throws Exception {
		File apk = sd.newFile("update.apk");
		assertTrue(jxgame.installApp(apk.getPath()));
		// getNextStartedActivity takes intents off a queue, so the later null shows that the
		// missing file started nothing.
		Intent intent = shadowOf(game.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertEquals(Uri.fromFile(apk), intent.getData());
		assertFalse(jxgame.installApp(apk.getPath() + ".gone"));
		assertNull(shadowOf(game.get()).getNextStartedActivity());
	}

	@Test
	public void findsTheSdCard() {
		assertEquals(sd.getRoot() + "/", jxgame.getSDPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals("/mnt/sdcard/", jxgame.getSDPath());
	}

	@Test
	public void withoutAnObbDeletesTheLeftoverFolder() {
		assertEquals(1, jxgame.mClient.isObbFile());
		assertEquals("", jxgame.mClient.getMainObbPath());
		// The whole package-named folder is gone, not just res.
		assertFalse(leftover.getParentFile().exists());
	}
}
