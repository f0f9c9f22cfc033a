/*
 * Bridges a Unity game to the Xiaomi game SDK. Unity calls public methods such as Login, Payment,
 * Exit, Verified and SwitchPayType, and results go back through UnityPlayer.UnitySendMessage to
 * one game object, with "0" for success and "1" or "-1" otherwise. Mi payments reach the SDK
 * through payHandler, and their result codes come back through the same handler. The WeChat WAP
 * path reports from its own callback. Three pieces of state are shared: the static PayType chosen
 * in MiActivity, isActive, which marks a running SDK flow and gates Exit, and errorState, which
 * once set makes Exit skip the SDK dialog.
 */
package com.melrerix.miadapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.welridex.CheckResolution;
import com.melrerix.dmmdzz.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.OnRealNameVerifyProcessListener;
import com.xiaomi.gamecenter.sdk.RoleData;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.hy.dj.HyDJ;
import com.xiaomi.hy.dj.PayResultCallback;
import com.xiaomi.hy.dj.purchase.FeePurchase;

public class MiAdapter extends UnityPlayerActivity implements OnLoginProcessListener, OnPayProcessListener{

    public static String APP_ID;
    public static String APP_KEY;

    /**
     * Overwritten by every finishLoginProcess call, even when login failed.
     */
    private static MiAccountInfo accountInfo;

    /**
     * Every callback to the game is addressed to this object name.
     */
    public static final  String Unity_Gameobject_Name = "AndroidSDKAdapter";
    public static final String LOG_TAG = "XiaoMi";
    /**
     * Set in onCreate and again in Initialize; it is the activity passed to miAppExit and
     * miUniPay.
     */
    private static Activity m_Activity;
    /**
     * 0 selects Xiaomi payment and 1 selects WeChat WAP; any other value makes Payment do nothing.
     * Only SwitchPayType(int) writes it.
     */
    public static int PayType = 0;
    /**
     * Created in onCreate, so showToastTips needs onCreate to have run first.
     */
    private Handler uiHandler = null;
    /**
     * True while a login, exit dialog or Mi payment is in progress; Exit opens the dialog only
     * when it is false.
     */
    private boolean isActive = false;
    /**
     * Set by the -18006 busy code in either login or payment, and never cleared in this class.
     */
    private boolean errorState = false;
    /**
     * Shares the msg.what field with SDK result codes and is handled by the same switch, so it
     * must stay distinct from the codes listed there.
     */
    private final static int ID_PAYMENT = 10000;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_Activity = this;
        // Bound to the main looper, so showToastTips can be called from SDK callbacks on any
        // thread; a missing or empty tip shows nothing.
        uiHandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.getData() != null) {
                    String tip = msg.getData().getString("tip");
                    if (!TextUtils.isEmpty(tip)) {
                        Toast.makeText(MiAdapter.this, tip, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        // Paired with onMainActivityDestory in onDestroy.
        MiCommplatform.getInstance().onMainActivityCreate(this);

        CheckResolution.SetFullWindows(m_Activity);
        Log.v(LOG_TAG, "onCreate");
    }

    @Override
	public void onConfigurationChanged(Configuration newConfig) {
    	Log.d(LOG_TAG, "onConfigurationChanged");
    	CheckResolution.UpdateFlodScreen(this, newConfig);
		super.onConfigurationChanged(newConfig);
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        Log.v(LOG_TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v(LOG_TAG, "onPause : " + isActive);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.v(LOG_TAG, "onStart");
    }

    @Override
    protected void onStop() {
        Log.v(LOG_TAG, "onStop : " + isActive);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.v(LOG_TAG, "onDestroy");
        super.onDestroy();
        MiCommplatform.getInstance().onMainActivityDestory();
    }

    /**
     * The activity argument is ignored; m_Activity is always set to this instance.
     */
    public void Initialize(Activity activity, String AppId, String AppKey) {
        Log.v(LOG_TAG, "Initialize");
        m_Activity = this;
        APP_ID = AppId;
        APP_KEY = AppKey;
    }
    
    public void Login() {
        Log.v(LOG_TAG, "Login");
        // Set before the post, so an Exit call that arrives during login does not open the exit
        // dialog; every branch of finishLoginProcess clears it.
        isActive = true;
        //Execute in the main thread
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // This instance is also the login listener, so the result arrives in
                // finishLoginProcess.
                MiCommplatform.getInstance().miLogin(MiAdapter.this, MiAdapter.this);
            }
        });

    }

    public void UploadRoleInfo(String roleID, String roleName, String level) {
		Log.v(LOG_TAG, "UploadRoleInfo");
        sendRoleInfo(roleID, roleName, level);
    }

    /**
     * The two paths scale amount in opposite ways. For amount 65, the Mi path charges 65 / 10 = 6,
     * while the WeChat path sends "650".
     */
    public void Payment(final String orderId, String goodsId, int amount, String balance, String accountName, String roleId, String server) {
        Log.v(LOG_TAG, "Payment:" + orderId + "&" + goodsId + "&" + amount + "&" + balance + "&" + accountName + "&" + roleId + "&" + server);
        if (PayType == 0)
        {
        	doMiPay(orderId, goodsId, amount,  balance,  accountName,  roleId, server);
        }
        else if (PayType == 1)
        {
        	doWxWapPay(orderId,  goodsId,  amount);
        }
    }

    /**
     * The choice comes back only when the player picks a type in MiActivity, through the static
     * SwitchPayType(int).
     */
    public void SwitchPayType() 
    {
    	Log.d(LOG_TAG, "SwitchPayType");
        OpenSnakeActivity();
    }
    
    public void Exit() {
        Log.v(LOG_TAG, "Exit");
        // After a busy error the SDK dialog is skipped and the game is told to exit at once.
        if (errorState) {
            UnityPlayer.UnitySendMessage(Unity_Gameobject_Name, "OnExit", "");
        } else {
            Log.v(LOG_TAG, "Exit : " + isActive);
            // While another flow is active, the call returns without any OnExit.
            if (!isActive) {
                isActive = true;
                MiCommplatform.getInstance().miAppExit(m_Activity, new OnExitListner() {
                    @Override
                    public void onExit(int code) {
                        isActive = false;
                        Log.v(LOG_TAG, "miAppExit code: " + Integer.toString(code));
                        // Only code 10001 sends OnExit; any other code just clears isActive and
                        // the game keeps running.
                        if (code == 10001) {
                            UnityPlayer.UnitySendMessage(Unity_Gameobject_Name, "OnExit", "");
                        }
                    }
                });
            }
        }
    }

    /**
     * Success reports "0", and both closing the dialog and failure report "-1".
     */
    public void Verified() {
    	MiCommplatform.getInstance().realNameVerify(this, new OnRealNameVerifyProcessListener() {
			
			@Override
			public void onSuccess() {
		        Log.d(LOG_TAG, "实名认证成功");
		        UnityPlayer.UnitySendMessage(Unity_Gameobject_Name, "OnVerified", "0");
			}
			
			@Override
			public void closeProgress() {
		        Log.d(LOG_TAG, "关闭实名认证");
		        UnityPlayer.UnitySendMessage(Unity_Gameobject_Name, "OnVerified", "-1");
			}
			
			@Override
			public void onFailure() {
		        Log.d(LOG_TAG, "实名认证失败");
		        UnityPlayer.UnitySendMessage(Unity_Gameobject_Name, "OnVerified", "-1");
			}
		});
    }
    
    /**
     * Created in a field initializer with the no-argument Handler constructor, so it uses the
     * looper of the thread that constructs the activity. It serves both start requests
     * (ID_PAYMENT) and SDK result codes from finishPayProcess.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	switch (msg.what) {
	            //支付结果
	            case 0: {
	                Log.v(LOG_TAG, "购买成功" + msg.what);
	                isActive = false;
	                UnityPlayer.UnitySendMessage(Unity_Gameobject_Name, "OnPayment", "0");
	                break;
	            }
	            // Both codes count as a cancel: the game gets "1" and no toast is shown.
	            case -18004:
	            	case -12: {
	                //取消支付.
	                Log.v(LOG_TAG, "购买取消" + msg.what);
	                isActive = false;
	                UnityPlayer.UnitySendMessage(Unity_Gameobject_Name, "OnPayment", "1");
	                break;
	            }
	            case -18003: {
	                //购买失败。
	                Log.v(LOG_TAG, "购买失败" + msg.what);
	                isActive = false;
	                showToastTips("购买失败");
	                UnityPlayer.UnitySendMessage(Unity_Gameobject_Name, "OnPayment", "1");
	                break;
	            }
	            // No OnPayment is sent and isActive is left unchanged here; the errorState flag
	            // sends later Exit calls straight to OnExit.
	            case -18006: {
	            	errorState = true;
	                showToastTips("操作繁忙,请退出游戏重试。");
	                Log.v(LOG_TAG, "操作繁忙,请退出游戏重试" + msg.what);
	                break;
	            }
	            case ID_PAYMENT: {
	            	isActive = true;
	                MiBuyInfo miBuyInfo = (MiBuyInfo) msg.obj;
	                Log.v(LOG_TAG, "调用miUniPay miBuyInfo = " + miBuyInfo.toString());
	                // This instance is the pay listener, so the SDK result returns through
	                // finishPayProcess into this same switch.
	                MiCommplatform.getInstance().miUniPay(m_Activity, miBuyInfo, MiAdapter.this);
	                break;
	            }
	            // Any unlisted code counts as a failure and shows the numeric code in the toast.
	            default: {
	                isActive = false;
	                Log.v(LOG_TAG, "购买失败" + msg.what);
	                showToastTips("购买失败 : " + msg.what);
	                UnityPlayer.UnitySendMessage(Unity_Gameobject_Name, "OnPayment", "1");
	            }
	         }
        }
    };

    private void doMiPay(String CpOrderId, String GoodsID, int Amount, String Balance, String GameAccount, String GameRoleId, String GameServer) {
        Log.v(LOG_TAG, "doMiPay");
        MiBuyInfo miBuyInfo = getMiBuyInfo(CpOrderId, GoodsID, Amount,  Balance,  GameAccount,  GameRoleId, GameServer);
        // A null result means the amount was rejected; no message is sent and the game gets no
        // OnPayment.
        if(miBuyInfo != null) {
            payHandler.sendMessage(payHandler.obtainMessage(ID_PAYMENT, miBuyInfo));
        }
    }
    
    /**
     * 获取miBuyInfo对象
     * @return miBuyInfo
     */
    private MiBuyInfo getMiBuyInfo(String CpOrderId, String GoodsID, int Amount, String Balance, String GameAccount, String GameRoleId, String GameServer) {
    	MiBuyInfo miBuyInfo = null;
    	// Integer division truncates, so 65 becomes 6, and 9 becomes 0 and is rejected. Zero and
    	// negative amounts are rejected too.
    	int cost = Amount/ 10;
        if(cost < 1) {
            showToastTips("非法购买金额:" + cost); 
            return miBuyInfo;
        }
        miBuyInfo = new MiBuyInfo();
        miBuyInfo.setCpOrderId(CpOrderId);
        // The goods id travels in the CP user info field.
        miBuyInfo.setCpUserInfo(GoodsID);
        miBuyInfo.setAmount(cost);
        Bundle mBundle = new Bundle();
        mBundle.putString("balance", Balance);
        // The game account value is stored under the "roleName" key.
        mBundle.putString("roleName", GameAccount);
        mBundle.putString("roleId", GameRoleId);
        mBundle.putString("serverName", GameServer);
        miBuyInfo.setExtraInfo(mBundle);
        return miBuyInfo;
    }

	private void doWxWapPay(String CpOrderId, String GoodsID, int Amount) {
        Log.v(LOG_TAG, "doWxWapPay");
		// This is the amount times ten, with no division, so 65 is sent as "650". This path leaves
		// isActive unchanged.
		String feeValue = String.valueOf(Amount * 10);
        // Results come from the callback below rather than payHandler, so isActive and errorState
        // are not touched on this path.
        FeePurchase payment= new FeePurchase();
        payment.setCpOrderId(CpOrderId);
        payment.setFeeValue(feeValue);
        payment.setCpUserInfo(GoodsID);
        HyDJ.getInstance().wxPay(MiAdapter.this, payment, new PayResultCallback() {
			@Override
			public void onError(int i, String s) {
				 // Errors show the SDK message and code, then send "1".
				 showToastTips("购买失败 : " + s + "("  + i + ")");
            	 Log.d(LOG_TAG, "支付失败 : " + s + "("  + i + ")");
                 UnityPlayer.UnitySendMessage(Unity_Gameobject_Name, "OnPayment", "1");
			}
			
			@Override
			public void onSuccess(String s) {
				Log.d(LOG_TAG, "支付成功:" + s);
				 UnityPlayer.UnitySendMessage(Unity_Gameobject_Name, "OnPayment", "0");
			}
		});
        
    }
    
    /**
     * Only role id, name and level come from the game; the server id is fixed at "01" and the
     * other fields are empty.
     */
    private void sendRoleInfo(String roleID, String roleName, String level) {
        RoleData roleData = new RoleData();
        roleData.setLevel(level);
        roleData.setRoleId(roleID);
        roleData.setRoleName(roleName);
        roleData.setServerId("01");
        roleData.setServerName("");
        roleData.setZoneId("");
        roleData.setZoneName("");
		MiCommplatform.getInstance().submitRoleData(MiAdapter.this,  roleData);
    }
	
	void OpenSnakeActivity()
	{
		Intent intent = new Intent(this,MiActivity.class);
		this.startActivity(intent);
	}

    /**
     * Static so that MiActivity can call it. It stores the type first, then sends the new value,
     * for example "1", to the game.
     */
    public static void SwitchPayType(int type)
    {
    	PayType = type;
    	UnityPlayer.UnitySendMessage(Unity_Gameobject_Name, "OnSwitchPayType", String.valueOf(PayType));
    }

    /**
     * 弹出Toast提示
     */
    private void showToastTips(String tip) {
        // Posting through uiHandler shows the toast on the main thread, whichever thread calls
        // this.
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putString("tip", tip);
        msg.setData(b);
        uiHandler.sendMessage(msg);
    }

    @Override
    public void finishLoginProcess(int code, MiAccountInfo info) {
        this.accountInfo = info;
        Log.d(LOG_TAG, "Login : " + code);
        switch (code) {
            case 0: {
                //登陆成功.
                Log.v(LOG_TAG, "登陆成功" + code);
                isActive = false;
                // Sends the code, uid and session id joined by "&". info is read only in this
                // success branch.
                String sendParme = code + "&" + info.getUid() + "&" + info.getSessionId();
                Log.v(LOG_TAG, "登陆成功" + info.getUid());
                UnityPlayer.UnitySendMessage(Unity_Gameobject_Name, "OnLogin", sendParme);
                break;
            }
            case -12: {
                //取消登陆.
                Log.v(LOG_TAG, "取消登录" + code);
                isActive = false;
                UnityPlayer.UnitySendMessage(Unity_Gameobject_Name, "OnLogin", "1");
                break;
            }
            case -102: {
                //登陆失败.
                Log.v(LOG_TAG, "登陆失败" + code);
                isActive = false;
                UnityPlayer.UnitySendMessage(Unity_Gameobject_Name, "OnLogin", "1");
                break;
            }
            case -18006:{
                //操作繁忙.
                Log.v(LOG_TAG, "操作繁忙,请退出游戏重试。" + code);
                // Also marks the error state, so Exit later skips the SDK dialog.
                errorState = true;
                isActive = false;
                UnityPlayer.UnitySendMessage(Unity_Gameobject_Name, "OnLogin", "1");
                break;
            }
            default:{
                //登陆失败.
                Log.v(LOG_TAG, "登陆失败" + code);
                isActive = false;
                UnityPlayer.UnitySendMessage(Unity_Gameobject_Name, "OnLogin", "1");
                break;
            }
        }
    }

    @Override
    public void finishPayProcess(int result) {
        // The result code becomes msg.what, so it is handled on payHandler's thread by the same
        // switch that started the payment.
        payHandler.sendEmptyMessage(result);
    }

}
