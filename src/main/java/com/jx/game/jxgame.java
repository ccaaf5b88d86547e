/*
 * Bridges a Cocos2d-x game to the Tfuns SDK and to native code reached through xtools. The
 * activity starts the SDK in onCreate and forwards each lifecycle event to it. It also carries
 * login, logout, payment, role-report and exit requests from the game into SDK calls, and sends
 * results back with xtools.onCallFunctionToDo. The login state lives in sdk_uid and sdk_uname,
 * which the login, logout and pay paths all share. At start it also finds and mounts the main OBB
 * expansion file, and the mounted path is read back through getMainObbPath.
 */
package com.jx.game;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.tfuns.constant.UploadType;
import com.tfuns.login.LoginResult;
import com.tfuns.sdk.TfunsSDK;
import com.tfuns.sdk.callback.ExitCallback;
import com.tfuns.sdk.callback.InitCallback;
import com.tfuns.sdk.callback.LoginCallback;
import com.tfuns.sdk.callback.LogoutCallback;
import com.tfuns.sdk.callback.PayCallback;
import com.xtools.xtools;

import java.io.File;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class jxgame extends Cocos2dxActivity {
	
	/**
	 * Joined after the external storage root and before the package name to form the folder that
	 * is searched for the main OBB.
	 */
	private static final String EXP_PATH = "/Android/obb/";
	/**
	 * Set in onCreate and used by every callback and lifecycle forward as the activity passed to
	 * the SDK and to Toasts.
	 */
	public static jxgame	mClient = null;

	private TfunsSDK sdk = null;
	/**
	 * An empty string means no SDK user is logged in, and the login, switch and pay paths all
	 * branch on it.
	 */
	private String sdk_uid = "";
	private String sdk_uname = "";
	private String publickey = "YOUR_RSA_PUBLIC_KEY";
	
    private  StorageManager mStorageManager=null;
    private String strMainObbPath = null;
    
    // 防止快速点击，快速提交
    protected long lastClickTime = 0L;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {

        // The JNI bridge is set up and mClient is assigned before super.onCreate, so code the
        // parent runs during its setup can already reach this instance.
        xtools.initJni(this);
        mClient = this;
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	//屏幕常亮
        // The SDK is created here, after super.onCreate, and the lifecycle forwards below rely on
        // sdk being non-null from onStart on.
        onSdkInit();
        initObbFile();
           
    }
	@Override
	protected void onStart() {
		sdk.sdkOnStart(mClient);
		super.onStart();
	}
	@Override
	protected void onStop() {
		sdk.sdkOnStop(mClient);
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		sdk.sdkOnDestroy(mClient);
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		sdk.sdkOnResume(mClient);
	}
	@Override
	protected void onPause() {
		super.onPause();
		sdk.sdkOnPause(mClient);
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		sdk.sdkOnWindowFocusChanged(mClient, hasFocus);
		super.onWindowFocusChanged(hasFocus);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is passed on after super so the SDK can handle the request codes of
		// activities it started itself.
		sdk.handleResult(requestCode, resultCode, data);
	}
    
    /**
     * Expects JSON with the keys serverSel, nType, userId, userName, userLv, serverName,
     * userEMoney and userVip, all read as strings. A missing key throws JSONException, which is
     * caught and printed, and then nothing is uploaded.
     */
    public void setUserInfo(String userkey )
    {

    	try 
    	{
    		JSONObject json = new JSONObject(userkey);    		
    		String serverSel = json.getString("serverSel");
    		// An empty or "0" server id is sent as "1".
    		if( serverSel.equals("") || serverSel.equals("0")  )
    		{
    			serverSel = "1";
    		}
    		String sType = json.getString("nType");
    		String roleId = json.getString("userId");
    		String roleName = json.getString("userName");
    		String roleLevel = json.getString("userLv");
    		String serverName = json.getString("serverName");
    		String userEMoney = json.getString("userEMoney");
    		String userVip = json.getString("userVip");
    		int nType = -1;
    		if( sType.equals("0"))
    		{
    			//游戏开始
    			nType = UploadType.ENTERGAME;
    			// Integer.parseInt throws NumberFormatException on a non-numeric serverSel, and
    			// only JSONException is caught here.
    			sdk.role_login_feedback(sdk_uname, Integer.parseInt(serverSel), true);
    			sdk.showNotice(mClient);
    		}else if( sType.equals("1"))
    		{	
    			//创建角色
    			nType = UploadType.CREATEROLE;
    		}else if( sType.equals("2"))
    		{
    			//升级
    			if( roleLevel.equals("8"))
    			{
    				// Only levels "8" and "28" are reported on a level-up. For example, userLv "9"
    				// with nType "2" leaves nType at -1, so the check below uploads nothing.
    				nType = UploadType.TUTORIAL;
    			}
    			else if( roleLevel.equals("28"))
    			{
    				nType = UploadType.LEVELUP;
    			}
    			
    		}else if( sType.equals("3"))
    		{
    			//退出
    			nType = UploadType.EXITGAME;

    		}
    		
    		// An unknown nType string, or a level-up at any level other than 8 or 28, skips the
    		// upload.
    		if( nType > -1 )
    			sdk.uploadUserInfo(nType, mClient, roleId, roleName, roleLevel, serverSel, serverName, userEMoney, userVip);
    		
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}

    }
    
    public void onSdkInit()
    {
    	sdk = TfunsSDK.getInstance(this);
		// The init result is shown to the user only on failure or error, and success needs no
		// action.
		sdk.initSDK(this, true, new InitCallback(){
			
			public void onInitSuccess(int code, String msg) {
			}

			public void onInitFailed(int err, String msg) {
				
				mClient.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(mClient, "Init Failed", Toast.LENGTH_SHORT).show();
					}
				});
			}

			public void onInitError(String errorMsg) {
				
				mClient.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(mClient, "Init Error", Toast.LENGTH_SHORT).show();
					}
				});
			}
			
			
		}, false, false);
    }

    
    public void onSdkLogin()
    {
    	// A user who is already logged in goes through onSdkLoginOut, whose success callback calls
    	// back here with an empty uid, so this acts as a re-login.
    	if( sdk_uid.equals("") )
    	{

    		sdk.login(mClient, new LoginCallback() {

				public void onLoginSuccess(int code, LoginResult loginResult) {
					// Only result code 0 stores the user, and any other code on this callback
					// changes nothing and tells the native side nothing.
					if (code == 0) {
						// 登录中心成功并接收到登录数据
						final String uid = loginResult.getUid();
						final String uname = loginResult.getUname();
						loginResult.getTimeStamp();
						   
						sdk_uid = uid;
						sdk_uname = uname;
						// Native code receives the uid followed by "||", and failure and error
						// send just "||", which is how it tells a logged-out result apart.
						xtools.onCallFunctionToDo("loginSuccess", uid + "||");
					}
				}

				public void onLoginFailed(int code, String msg) {
					// 登录中心失败
					sdk_uid = "";
					sdk_uname  = "";
					xtools.onCallFunctionToDo("loginSuccess", "||");
					mClient.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(mClient, "Login Failed",
									Toast.LENGTH_SHORT).show();
						}
					});
				}

				@Override
				public void onLoginError(String msg) {
					// 登录中心出错
					
						sdk_uid = "";
						sdk_uname  = "";
						xtools.onCallFunctionToDo("loginSuccess", "||");
						mClient.runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(mClient, "Login Error:msg=" +msg,
								Toast.LENGTH_SHORT).show();
							}
						});
					
				}
			});
    	}
    	else
    	{
    		onSdkLoginOut();
    	}
    }
    
    /**
     * Both branches lead to the same result as onSdkLogin: a fresh login if none is active,
     * otherwise logout followed by login.
     */
    public void onSdkSwitch()
    {
    	if( sdk_uid.equals("") )
    	{
    		onSdkLogin();
    	}
    	else
    	{
    		onSdkLoginOut();
    	}
    }
    
    public void onSdkLoginOut()
    {
    	// The local state is cleared before the SDK answers, so a failed logout still leaves this
    	// side treating the user as logged out.
    	sdk_uid = "";
    	sdk_uname = "";
    	sdk.logOut(mClient, new LogoutCallback() {
			
			public void onLogoutSuccess() {
				onSdkLogin();
			}

			public void onLogoutFailed() {
				mClient.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(mClient, "Logout Failed", Toast.LENGTH_SHORT).show();
					}
				});
			}

		});
    }
    
    /**
     * Accepts at most one call per 3000 ms, measured from the last accepted call. A call that is
     * turned down does not move lastClickTime, so with calls at 0 s, 1 s and 3.5 s the first and
     * third pass.
     */
    protected boolean isValidHits() {
		
		boolean bIsValid = false;
		if (System.currentTimeMillis() - lastClickTime > 3 * 1000) {  //3秒中可以点一次
			
			lastClickTime = System.currentTimeMillis();
			bIsValid = true;
			
		} 

		return bIsValid;
	}

    
    
    public void onSdkPay( String payInfo )
    {
    	try {
			JSONObject json = new JSONObject(payInfo);
			// The url, and userVip further down, are read only so that a missing key aborts the
			// payment with JSONException.
			json.getString( "url");			//充值链接
			final String regionMoney = json.getString( "regionMoney");		//充值金额（元）
			final String moneyStr = json.getString( "goodmoney");
			final String goodNameStr = json.getString( "goodName"); //充值名称
			final String goodId = json.getString( "goodId"); // 商品ID
			final String userId = json.getString( "userId");	//玩家ID
			final String roleName = json.getString( "userName");	//玩家角色名称
			final int nbili = Integer.parseInt(json.getString( "bili"));	//渠道币和元宝比例
			final String roleLevel = json.getString( "userLv");	//玩家等级
			json.getString( "userVip");	//玩家类型
			final String serverName = json.getString( "serverName");	//所在线名称
			final String serverSel = json.getString( "serverSel");	//所在线ID
			final String accountId = json.getString( "accountId");	//主玩家账号
			final String orderStr = json.getString( "order");		//订单号GUID
			final String nItemType = json.getString( "nItemType");	//充值项目类型
			final String sGameIP = json.getString( "gameIP");	//游戏的IP
			
			// Packs the order context into one underscore-joined string. For example userId 7,
			// serverSel 2, accountId a, order o, item type 1, goodmoney 6 and gameIP h give
			// "7_2_a_o_1_6_h".
			final String extraStr = userId + "_" + serverSel + "_" + accountId + "_" + orderStr
				+ "_" + nItemType + "_" + moneyStr + "_" + sGameIP;
			
			
			final int nMoney = Integer.parseInt(moneyStr);
			
			// A second pay request within 3 seconds is dropped without any message.
			if( isValidHits() )
			{
				// Converts yuan to fen. For example, regionMoney "6.5" becomes 650.
				final int nRegionMoney = (int)(Float.parseFloat(regionMoney) * 100);		//充值金额(分)
					
					HashMap<String, Object> map = new HashMap<String, Object>();

					map.put("uid", sdk_uid);
					map.put("uname", sdk_uname);
					map.put("role_id", userId);
					map.put("role_name", roleName);
					map.put("role_level", roleLevel);
					map.put("server_id", serverSel);
					map.put("server_name", serverName);
					map.put("game_no", orderStr); 
					map.put("pay_money", nRegionMoney + ""); 
					map.put("order_desc", goodNameStr); 
					map.put("order_name", goodNameStr); 
					map.put("product_name", goodNameStr);
					map.put("rsa", publickey);
					map.put("productId", goodId);
					map.put("ext", extraStr);
					// The channel-currency amount is bili times goodmoney, so bili 10 and
					// goodmoney 6 send "60".
					map.put("ext1", nbili * nMoney + "");
					
					
					sdk.pay(map, new PayCallback() {

						public void onPaySuccess(int code, String msg) {
							// A successful purchase is reported to the SDK with the amount in fen
							// before the native side is told with "paySuccess".
							sdk.uploadPurchased(nRegionMoney + "", roleLevel);
							xtools.onCallFunctionToDo("paySuccess", "");
						}

						public void onPayFailed(int code, String msg) {
							mClient.runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(mClient, "PayFailed code:" + code+",msg:"+msg,
											Toast.LENGTH_LONG).show();
								}
							});
						}

						public void onPayError(String msg) {
							mClient.runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(mClient, "PayError msg:" + msg,
											Toast.LENGTH_LONG).show();
								}
							});
						}
					}, mClient);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    public void _onExitGame()
    {
    	// finish closes the activity and System.exit(0) then stops the whole process at once,
    	// without going through the SDK exit flow in onExitGame.
    	finish();
		System.exit(0);
		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);       
    }
    
    public void onExitGame()
    {
    	
    	// The SDK decides whether to quit. On true the process is killed, and on false nothing
    	// happens and the game keeps running.
    	sdk.exitGame(mClient, new ExitCallback() {
		    public void onExit(boolean needExit) {//为true则退出应用，false则继续游戏
		    		  if(needExit)
		    		  {
		    			int pid = android.os.Process.myPid();
		    			android.os.Process.killProcess(pid);
		    			  		  
		    		  }
		    	  }
		     });
    }

    /**
     * Returns true once the installer intent has been started for an existing file, which says
     * nothing about whether the install completes. It returns false without any action when the
     * file is absent.
     */
    public static boolean installApp(String apkName)
    {
    	boolean ret = false;
	    
		 File updateApk = new File( apkName);
		 if (updateApk.exists())  
		 {  
		 	Intent intent = new Intent(Intent.ACTION_VIEW);  
		   intent.setDataAndType(Uri.fromFile(updateApk),  
		        "application/vnd.android.package-archive");
		   Cocos2dxActivity.getContext().startActivity(intent);
		   ret = true;
		 }
	 
	    return ret;
    }

  	
	@Override
    protected void onLoadNativeLibraries() {
		// Loads the native library that holds the game engine and its JNI functions.
		System.loadLibrary("game");
    }

    public static String getSDPath()
    {
        // This fixed path is used when external storage is not mounted. Either way the result ends
        // with "/".
        String path = "/mnt/sdcard/";
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
        if (sdCardExist)
        {
            System.out.println(Environment.getExternalStorageDirectory().toString());
            path = Environment.getExternalStorageDirectory().toString() + "/";
        }
        return path;
    }
    
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
    	// The comment below does not mention alpha, so note the arguments: 5, 6, 5 bits of red,
    	// green and blue, 0 bits of alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
    	Cocos2dxGLSurfaceView glSurfaceView = new LuaGLSurfaceView(this);
    	// RGB565，带深度缓冲和模板缓冲
    	glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

    	return glSurfaceView;
    }
    
	/**
	 * 初始化obb文件
	 */
	private void initObbFile(){

		//获取程序的Main OBB 文件路径
		String apkObbMainFile = getAPKObbMainFile();
		// With no OBB found, the path becomes "" at once and the package-named folder on external
		// storage is deleted.
		if(apkObbMainFile==null){

			Log.e("======没有找到OBB文件", "======没有找到OBB文件");
			strMainObbPath = "";
			//清除sdcard/包名 文件夹
			String packagefile = xtools.getExternalStorageDirectory()+"/"+mClient.getPackageName();
			if (xtools.fileIsExists(packagefile)) {
				xtools.deleteSDFile(packagefile);
			}
		}else{
			
			//需要将obb文件挂载为文件系统
			mStorageManager = (StorageManager)getSystemService(Context.STORAGE_SERVICE);
			// Mounting is asynchronous and uses no key. Until the listener runs, strMainObbPath
			// stays null, and after it runs it holds the mount path or "".
			mStorageManager.mountObb(apkObbMainFile, null, new OnObbStateChangeListener(){
				public void onObbStateChange(String path, int state) {
					super.onObbStateChange(path, state);
					if(state==OnObbStateChangeListener.MOUNTED){
						//挂载成功
						//获取挂载路径
						strMainObbPath = mStorageManager.getMountedObbPath(path);
						// getMountedObbPath may return null, and the log shows that case
						// explicitly.
						Log.e("======挂载OBB文件成功", "======挂载OBB文件成功:" + (strMainObbPath==null ? "null":strMainObbPath));

					}else{
						//挂载失败
						strMainObbPath = "";
						//清除sdcard/包名 文件夹
						String packagefile = xtools.getExternalStorageDirectory()+"/"+mClient.getPackageName();
						if (xtools.fileIsExists(packagefile)) {
							xtools.deleteSDFile(packagefile);
						}
					}

				}

			});

		}

	}

	/**
	 * Returns 1 whether or not an OBB was found or mounted, and getMainObbPath tells the real
	 * state.
	 */
	public int isObbFile(){

		return  1;
	}
	/**
	 * Returns null while the mount is still pending, "" when the OBB is missing or failed to
	 * mount, and otherwise the mounted directory.
	 */
	public String getMainObbPath(){
		return strMainObbPath;
	}
	
	// 递归方式 输出文件夹中文件
	private void printFiles(File file) {
		File[] files = file.listFiles();
		for (File f : files) {
			if(f.isDirectory()) {
				// Walks subfolders depth-first and prints each directory's path after its
				// contents.
				printFiles(f);
			}
			System.out.println("======递归输出obb内文件:" + f.getAbsolutePath());
		}
	}

	/**
	 * 获取apk包obb文件,
	 *
	 * @return obb文件的完整名字
	 */
	private String getAPKObbMainFile() {
		// Returns the full path only when external storage is mounted, the obb folder exists, the
		// versionCode is positive and the file is a regular file. Otherwise it returns null.
		boolean bSDCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (bSDCardExist) {
			File fileOBB = null;
			String strMainName = null;
			String strMainPath = null;

			int nVersion = 0;
			try {
				PackageInfo pi = mClient.getPackageManager()
						.getPackageInfo(mClient.getPackageName(), 0);
				// If the package lookup fails, nVersion stays 0 and the check below makes the
				// method return null.
				nVersion = pi.versionCode;
			} catch (PackageManager.NameNotFoundException e) {

				e.printStackTrace();
			}
			// 包名
			String strPackageName = mClient.getPackageName();

			File path = Environment.getExternalStorageDirectory();
			fileOBB = new File( path.toString() + EXP_PATH + strPackageName);
			strMainName = "main" + "." + nVersion + "." + strPackageName
					+ ".obb";
			// For example, root /sdcard, package pkg and versionCode 12 give
			// /sdcard/Android/obb/pkg/main.12.pkg.obb.
			strMainPath = fileOBB + File.separator + strMainName;

			if (fileOBB.exists()) {
				if (nVersion > 0) {
					File file = new File(strMainPath);
					if(file.isFile()) {
						return strMainPath;
					}
				}
			}
		}
		return null;
	}
	

}
