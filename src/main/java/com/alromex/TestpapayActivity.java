/*
 * Hosts the Cocos2d-x game and offers static methods that return social data, start payments and
 * report their results. onCreate checks external storage and OpenGL ES 2.0 support, creates cache
 * folders under /sdcard/.yuepai, clears cached head images on a background thread and stores a
 * hashed device id in preferences. Each social query method sets the shared isQueryFinish flag to
 * false, sends a request and polls every 100 ms until a callback sets it true, so these calls
 * block their thread and must not overlap. Payments go through mHandler, so initHandler must run
 * before consumePPY, and the outcome arrives later through consumResult.
 */
package com.alromex;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.jalvedex.core.UserSession;
import com.jalvedex.social.PPYSocial;
import com.jalvedex.social.PPYSocialQuery;
import com.jalvedex.social.PPYSocialQuery.QueryDelegate;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestpapayActivity extends Cocos2dxActivity{
	public static final int SDK_FLAG_OPEN = 1;
	static TestpapayActivity activity;
	static UserSession session;
	static GameListener gameFinishListener;
	File imgFolder;
	/**
	 * Volatile so the polling loops see the write made by a callback or worker thread; one flag
	 * serves every query method, so only one query can be waited on at a time.
	 */
	static volatile boolean isQueryFinish = false;
	public static Handler mHandler;
	static String audioFile;
	static String rythmFile;
	static int useSdkFlag = 0;
	/**
	 * -1 means no pending payment result; PaymentCallback writes 0, 1 or 2 and getConsumeResult
	 * resets it to -1.
	 */
	static int consumResult = -1;

	static
    {
		// Loads the native library libgame.so when the class is first loaded, before any instance
		// exists.
		System.loadLibrary("game");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // The title feature and fullscreen flag are set before super.onCreate, because
        // requestWindowFeature must be called before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Kept static so the static methods can use this activity as the Context for toasts,
        // queries, friend requests and billing.
        activity = this;
    	// Without mounted external storage the activity shows a toast and closes, since all game
    	// folders live on /sdcard.
    	if(!isSDCardAvailable()){
    	Toast.makeText(this, "请插入sd卡后重新进入游戏.", Toast.LENGTH_LONG).show();
    	finish();
    	}else if(detectOpenGLES20()){
    	getIntent();
    	TestpapayActivity.audioFile = "";
    	TestpapayActivity.rythmFile = "";
    	initHandler();
    	// Folders are created one level at a time, parent first, because mkdir does not create
    	// missing parents.
    	File file = new File("/sdcard/.yuepai");
    		if(!file.exists())
    		{
    			file.mkdir();
    		}
    		File res = new File("/sdcard/.yuepai/resources");
    		if(!res.exists())
    		{
    			res.mkdir();
    		}
    		File songs = new File("/sdcard/.yuepai/resources/songs");
    		if(!songs.exists())
    		{
    			songs.mkdir();
    		}
    		imgFolder = new File("/sdcard/.yuepai/resources/head_imgs");
    		if(!imgFolder.exists()){
    			imgFolder.mkdir();
    		}
    		// clear cached head images in the background
    		new Thread(){

    			// Runs at the same time as the rest of startup. listFiles returns null if the
    			// folder can't be read, and then nothing is deleted.
    			public void run(){

    				if(imgFolder.exists()){
    					File[] imgs = imgFolder.listFiles();
    					for(int i=0; imgs != null && i < imgs.length; i++){
    						File img = imgs[i];
    						img.delete();
    					}
    				}
    			}
    		}.start();
    		// The id is computed only on the first launch and read from preferences afterwards, so
    		// it stays the same across runs even if the inputs to getDeviceID change.
    		SharedPreferences pf = getSharedPreferences("deviceId", MODE_PRIVATE);
    		String id = pf.getString("deviceId", null);
    		if(id == null){
    			SharedPreferences.Editor edit = pf.edit();
    			id = getDeviceID();
    			edit.putString("deviceId", id);
    			edit.commit();
    		}
    		// The thread would poll getSelfUid once a second until the uid is non-zero.
    		Thread t = new Thread(){
    			public void run(){
    				int selfUid = getSelfUid();
    				while(selfUid == 0){
    					selfUid = getSelfUid();
    					try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
    				}
    			}
    		};
    	}else{
    	Toast.makeText(this, "手机系统不支持...", Toast.LENGTH_SHORT).show();
    	finish();
    	}
    }
    
    public boolean isSDCardAvailable()
	{
		// True only for MEDIA_MOUNTED, so a read-only mount counts as unavailable.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
    
    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public static void addOnFinishListener(GameListener listener){
    	gameFinishListener = listener;
    }
    
	public static int getSDKFlag(){
		return useSdkFlag;
	}
    
    public static void onGameFinish(int[] resultData){
    	System.exit(0);
    	if(gameFinishListener !=null){
    		gameFinishListener.onGameFinish(resultData);
    	}
    }
    
    public static void onPauseBack(){
    	System.exit(0);
    	if(gameFinishListener !=null){
    		gameFinishListener.onPauseBack();
    	}
    }
    
    public static String getAudioFile(){
    	return audioFile;
    }
    
    public static String getRythmFile(){
    	return rythmFile;
    }

    public static void initHandler(){
		// The Handler is created on the thread running onCreate and binds to that thread's Looper,
		// so ConsumeHandler.handleMessage runs there; a later call replaces the static handler.
		mHandler = new ConsumeHandler();
    }

    private boolean detectOpenGLES20() {
        ActivityManager am =
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion holds the major version in the upper 16 bits and the minor in the lower
        // 16, so 0x20000 is 2.0 and a 3.0 device (0x30000) also passes.
        return (info.reqGlEsVersion >= 0x20000);
    }
    
    public static boolean isConnected(){
    	// The session is cached only when connected; getSelfUid and getSelfNickname read this
    	// cached field, so isConnected must have returned true before they are called.
    	UserSession s = UserSession.getInstance();
		if(s.isConnected()){
			TestpapayActivity.session = s;
			return true;
		}
		return false;
	}
	
	public static int getSelfUid(){
		int ret = session.getUID();
		return ret;
	}
	
    public static String getSelfNickname(){
    	String nick = session.getNickname();
    	return nick;
    }
    
    public static String getAvatarUrl(int uid){
    	String avatorUrl = PPYSocial.getAvatarUrlString(uid);
    	Log.e("=======avatarUrl=========", "========"+avatorUrl+"===========");
    	return avatorUrl;
    }
	/**
	 * Blocks until the papayas query answers. A response without a numeric data field gives 0 from
	 * optInt, and a failure leaves the list empty, so both cases return 0.
	 */
	public static int getSelfPpyCoin(){
		// A final list lets the anonymous callback hand its value back to this method.
		final List<Integer> coin = new ArrayList<Integer>();
		isQueryFinish = false;
		PPYSocialQuery query = new PPYSocialQuery("papayas", new QueryDelegate() {
			
			@Override
			public void onQueryResponse(PPYSocialQuery arg0, JSONObject arg1) {
				int i = arg1.optInt("data");
				coin.add(i);
				isQueryFinish = true;
			}
			
			@Override
			public void onQueryFailed(PPYSocialQuery arg0, String arg1) {
				isQueryFinish = true;
			}
		});
		PPYSocial.query(query);
		// block until the query callback has run
		while(isQueryFinish == false){
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		int coinNum=0;
		if(!coin.isEmpty()){
			coinNum=coin.get(0);
		}
		return coinNum;
	}
	
	public static String getFriendIds(){
		isQueryFinish = false;
		final StringBuffer sb = new StringBuffer("");
		PPYSocialQuery query = new PPYSocialQuery("list_friends", new QueryDelegate() {
			@Override
			public void onQueryResponse(PPYSocialQuery arg0, JSONObject arg1) {
				JSONArray friends = arg1.optJSONArray("data");
				try {
					for(int i= 0; friends != null && i < friends.length(); i++){
						JSONObject friend = (JSONObject)friends.get(i);
						int uid = friend.getInt("id");
						sb.append(uid);
						// Each friend becomes id|name|avatarUrl|isplayer|avatar_version followed
						// by #, so two friends give text shaped like
						// 7|A|url7|true|3#9|B|url9|false|1#.
						sb.append("|").append(friend.get("name")).append("|").append(getAvatarUrl(uid)).append("|").append(friend.get("isplayer")).append("|").append(friend.get("avatar_version")).append("#");
					}
				} catch (JSONException e) {
					// The catch is outside the loop, so a friend missing a field ends the loop
					// there and only the friends before it stay in the buffer.
					e.printStackTrace();
				}
				
				isQueryFinish = true;
			}
			@Override
			public void onQueryFailed(PPYSocialQuery arg0, String arg1) {
				isQueryFinish = true;
			}
		});
		PPYSocial.query(query);
		while(isQueryFinish == false){
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// drop the trailing "#"
		String resutl="";
		// An empty buffer, from no friends or a failed query, returns the empty string instead of
		// calling substring with a negative end.
		if(sb.toString().length()>0){
			resutl=sb.toString().substring(0,sb.toString().length()-1);
		}
		return resutl;
	}
	
	/**
	 * Returns 1 when the invite query succeeds and 0 when it fails, and each case also shows a
	 * toast.
	 */
	public static int recommandMyAppToFriend(String friendId){
		isQueryFinish = false;
		final List<Integer> con = new ArrayList<Integer>();
		PPYSocialQuery query = new PPYSocialQuery("invite_notification", new QueryDelegate() {
			
			@Override
			public void onQueryResponse(PPYSocialQuery arg0, JSONObject arg1) {
				con.add(1);
				isQueryFinish = true;
				Toast.makeText(activity, "邀请已经发出", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onQueryFailed(PPYSocialQuery arg0, String arg1) {
				con.add(0);
				isQueryFinish = true;
				Toast.makeText(activity, "网络连接失败，请稍候再试", Toast.LENGTH_SHORT).show();
			}
		});
		query.put("redirect", 0);
		query.put("msg", "我在玩音乐节奏游戏【啪乐团】，很有意思哦，快来和我一起玩吧！");
		// friendId must be a decimal integer string; otherwise parseInt throws here, before the
		// query is sent.
		query.put("uid", Integer.parseInt(friendId));
		
		PPYSocial.query(query);
		while(isQueryFinish == false){
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return con.get(0);
	}
	
	/**
	 * Runs the SDK call on a worker thread and polls until that thread stores its result, then
	 * returns whatever int sendFriendRequest gave back.
	 */
	public static int sendFriendRequest(final String friendId){
		isQueryFinish = false;
		final List<Integer> con = new ArrayList<Integer>();
		Thread t = new Thread() {
			public void run() {
			int i = PPYSocial
					.sendFriendRequest(activity, Integer.parseInt(friendId));
			con.add(i);
			isQueryFinish = true;
			}
		};
		t.start();
		while(isQueryFinish==false){
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return con.get(0);
	}
	
	public static void goToBuyPPY(){
		PPYSocial.showBillingChannel(activity, 100, false);
	}
	
	public static String getStringRes(){
		return "网络连接失败";
	}
	
	/**
	 * Packs the arguments into a Bundle and posts them to mHandler, so the payment starts on the
	 * handler's thread and this returns at once; poll getConsumeResult for the outcome.
	 */
	public static void consumePPY(String coinName, String price){
		Bundle bundle = new Bundle();
		bundle.putString("coinName", coinName);
		bundle.putString("price", price);
		Message msg = new Message();
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	
	// returns -1 while no result is pending, then resets after reading
	public static int getConsumeResult(){
		int ret = consumResult;
		// Reading clears the code, so a result of 2 is returned once and the next call gives -1
		// until another payment ends.
		if(consumResult != -1){
			consumResult = -1;
		}
		return ret;
	}
	
	public static boolean isNetworkConnected(){
		return false;
	}
	
	 /**
	  * Builds a 32-character uppercase hex id from the MD5 of the IMEI, a build-derived digit
	  * string, the Android ID and the Wi-Fi MAC joined together.
	  */
	 private String getDeviceID(){
			TelephonyManager TelephonyMgr = (TelephonyManager)getApplicationContext().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE); 
			String m_szImei = TelephonyMgr.getDeviceId(); // 获取智能设备唯一编号 
			// After the 35 prefix, each digit is one build field's length mod 10; for example a
			// MODEL of length 12 adds the digit 2.
			String m_szDevIDShort = "35" + (Build.BOARD.length()%10)+ (Build.BRAND.length()%10) + (Build.CPU_ABI.length()%10) + (Build.DEVICE.length()%10) + (Build.DISPLAY.length()%10) + (Build.HOST.length()%10) + (Build.ID.length()%10) + (Build.MANUFACTURER.length()%10) + (Build.MODEL.length()%10) + (Build.PRODUCT.length()%10) + (Build.TAGS.length()%10) + (Build.TYPE.length()%10) + (Build.USER.length()%10) ;
			String  m_szAndroidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);  // 获取Android ID
			WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE); 
			String m_szWLANMAC = wm.getConnectionInfo().getMacAddress(); // 获取WLAN MAC地址
			// Any null part is joined as the text null, so the hash can still be computed when one
			// source is missing.
			String m_szLongID = m_szImei + m_szDevIDShort + m_szAndroidID + m_szWLANMAC; 
			System.out.println("m_szLongID "+m_szLongID);
			// compute md5 
			MessageDigest m=null; 
			try {
				m = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} 
			m.update(m_szLongID.getBytes(),0,m_szLongID.length()); // get md5 bytes 
			byte p_md5Data[] = m.digest(); // create a string from the 2 digit hex value 
			String m_szUniqueID = new String(); 
			for (int i=0;i<p_md5Data.length;i++) { 
			    // Masking with 0xFF maps a negative byte to 0..255, for example -1 becomes 255,
			    // which prints as ff.
			    int b=  (0xFF & p_md5Data[i]);   // if it is a single digit, make sure it have 0 in front (proper padding)
			if (b <= 0xF) m_szUniqueID+="0";
			    m_szUniqueID+=Integer.toHexString(b); }
			return m_szUniqueID.toUpperCase();
		}


	   /**
	    * Implemented by callers of addOnFinishListener: onGameFinish receives the game's result
	    * array and onPauseBack signals leaving from the pause screen.
	    */
	   public interface  GameListener{
	    	void onGameFinish(int[] resultData);
	    	void onPauseBack();
	    }
}
