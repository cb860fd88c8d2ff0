/*
 * Bridges payment actions from the Lua side to the dcLoader `Utils` payment SDK. `execute`
 * dispatches each action string to a private method, and each of these calls the SDK with
 * `mContext`. `init` and `pay` register a `PayResultListener` whose results travel through the
 * static `m_Handler` back to Lua. Results only reach Lua after a `setListen` call has stored its
 * callback id in the shared static `UniPay_Loading`.
 */
package com.calnolor.video.unipay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.unicom.dcLoader.Utils;
import com.unicom.dcLoader.Utils.VacMode;
import com.calnolor.video.VenusActivity;
import com.calnolor.video.luatojava.LuaManager;
import com.calnolor.video.luatojava.base.LuaContent;
import com.calnolor.video.luatojava.base.LuaResult;
import com.calnolor.video.luatojava.base.LuaResult.Status;

import org.json.JSONArray;
import org.json.JSONException;

public class UniPayObserver extends LuaContent {
	
	/**
	 * Created on the first `getInstance` call and reused afterwards.
	 */
	private static UniPayObserver instance = null;
	private static final String ACTION_SetListen = "setListen";
	private static final String ACTION_Init = "init";
	private static final String ACTION_SetBaseInfo = "setBaseInfo";
	private static final String ACTION_Pay = "pay";
	private static final String ACTION_ExitUnipay = "exitUnipay";
	public Context mContext = null;
	public static final int Imessage_id = 0x101;
	/**
	 * Holds the callback id from the latest `setListen`; while it is null, payment results are
	 * logged and dropped.
	 */
	public static String UniPay_Loading = null;
	// 将支付结果回调给 Lua 侧注册的监听
    public static Handler m_Handler = new Handler() {
        public void handleMessage(Message msg) {
        	Log.d(TAG, "msg.what ==" + msg.what);
		 // The no-argument `Handler` binds to the looper of the thread that first initializes this
		 // class, so results are delivered on that thread.
		 switch (msg.what) {
			case Imessage_id:
				if(UniPay_Loading != null)
		    {
                        Log.d(TAG, "UniPay_Loading ==" + UniPay_Loading);
			// Every result goes to the same stored callback id, wrapped as an OK `LuaResult`
			// carrying the string that `PayResult` built.
			LuaManager.getInstance().nativeAsyncRet(UniPay_Loading,
							new LuaResult(Status.OK, String.valueOf(msg.obj)).getJSONString());
		    }
				break;
		 }
        }
    };
    public static UniPayObserver getInstance() {
        if (instance == null) {
            instance = new UniPayObserver();
        }
        return instance;
    }
    
    
    public UniPayObserver() {
        // The context is read once here, so `VenusActivity.appActivity` must already be set when
        // the instance is created.
        mContext = VenusActivity.appActivity;
    
    }
    
	@Override
	public boolean isSynch(String action) {
		// No action is treated as synchronous.
		return false;
	}
	@Override
	public LuaResult execute(String action, JSONArray args, String callbackId){
		LuaResult result;
		Status staus = Status.OK;
		String res="";
		Log.d(TAG, "action =" + action + "...callbackId==" + callbackId);
		try{
			// An unrecognised action matches no branch and still returns OK with an empty string.
			if (action.equals(ACTION_SetListen)) {
				UniPay_Loading = callbackId;
			}
			else if(action.equals(ACTION_Init))
			{
				// Arguments are read by position; a missing index makes `getString` throw a
				// `JSONException`, which becomes `JSON_EXCEPTION`.
				init(args.getString(0), args.getString(1), args.getString(2), args.getString(3), args.getString(4), args.getString(5));
			}
			else if(action.equals(ACTION_SetBaseInfo))
			{
				setBaseInfo(args.getString(0), args.getString(1), args.getString(2));
			}
			else if(action.equals(ACTION_Pay))
			{
				// Index 6 must convert to an int, or a `JSONException` follows.
				pay(args.getString(0), args.getString(1), args.getString(2), args.getString(3), args.getString(4), args.getString(5), args.getInt(6));
			}
			else if(action.equals(ACTION_ExitUnipay))
			{
				exitUnipay();
			}
			// This OK only confirms the dispatch; the payment outcome arrives later through
			// `m_Handler`.
			result = new LuaResult(staus, res);
		}catch(JSONException e){
			result = new LuaResult(Status.JSON_EXCEPTION);
		}
		return result;
	}
	
	private static final String TAG ="UniPayObserver";
  //初始化统一支付SDK
    private void init(String appid, String cpCode, String cpid, String company, String phone, String game){
    	Log.d(TAG, "init...appid==" + appid + "...cpCode==" + cpCode + "...cpid==" + cpid + "...company==" + company + "...phone==" + phone + "...game==" + game);
    	Utils.getInstances().init(mContext,appid,cpCode,cpid,company,phone,game,new PayResultListener()); 
    }
    
    public class PayResultListener implements
            Utils.UnipayPayResultListener {
        /**
         * paycode 是该计费点的编码。
         * flag 是返回来的结果标识。
         * ordertype 用于区分开户的类型。
         * msg 支付返回的消息。
         * 结果以 "paycode;" 后接 flag、ordertype 和 msg 拼接后发送给 m_Handler。
         */
        @Override
        public void PayResult(String paycode, int flag, int ordertype,
        		String msg) {
        	// With paycode "P1", flag 1, ordertype 0 and msg "ok", this gives "P1;10ok"; flag,
        	// ordertype and msg are joined with no separator.
        	String result = paycode+";"+flag+""+ordertype+msg;
            Message msg1 = m_Handler.obtainMessage();
            msg1.what = Imessage_id;
            msg1.obj = result;
            // Posting to the handler moves delivery off the SDK's calling thread.
            m_Handler.sendMessage(msg1);
        }
    }
    
    //是否支持VAC功能及是否在统一支付上进行订购
    private void setBaseInfo(String vacFlag, String otherPayFlag, String url){
    	boolean vac = true;
    	boolean otherpay = true;
    	// Only the exact string "0" turns a flag off; any other value, including an empty string,
    	// leaves it true.
    	if( vacFlag.equals("0") ){
    		vac = false;
    	}
    	if( otherPayFlag.equals("0") ){
    		otherpay = false;
    	}
    	Log.d(TAG, "setBaseInfo...vac=="+vacFlag+"...otherpay=="+otherPayFlag+"...url=="+url);
    	Utils.getInstances().setBaseInfo(mContext,vac, otherpay, url);
    }

    //售卖计费点
    private void pay(String vacCode, String customCode, String props, String money, String orderid, String uid, int vac_mode){
        VacMode vacmode = null;
        Log.d(TAG, "pay...vacCode=="+vacCode+"...customCode=="+customCode+"...props=="+props+"...money=="+money+"...orderid=="+orderid+"...uid=="+uid+"...vac_mode=="+vac_mode);
        // Only 0, 1 and 2 map to a `VacMode`; any other value returns before the SDK is called, so
        // no result is ever reported.
        switch (vac_mode) {
		case 0:
			vacmode = VacMode.single;
			break;
		case 1:
			vacmode = VacMode.sub;
			break;
		case 2:
			vacmode = VacMode.unsub;
			break;
		default:
			return;
		}
    	Utils.getInstances().pay(mContext,vacCode, customCode, props, money, orderid, uid, vacmode, new PayResultListener()); 
    }
    
  
    
    //退出SDK
    private void exitUnipay(){
    	Log.d(TAG, "exit");
      // Passes the context captured at construction to the SDK's `exit`.
      Utils.getInstances().exit(mContext);
    }
    
}
