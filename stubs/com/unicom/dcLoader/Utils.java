/*
 * Stand-in for China Unicom's billing SDK: no billing service can be had here, so every payment
 * is answered unpaid through PayResult. It keeps what init and setBaseInfo hand it.
 */
package com.unicom.dcLoader;

import android.content.Context;

public class Utils {

	public enum VacMode {
		single, sub, unsub
	}

	public interface UnipayPayResultListener {
		void PayResult(String paycode, int flag, int ordertype, String msg);
	}

	public static final int PAY_UNPAID = 2;

	private static Utils instance;

	public boolean initialized;
	public String appid;
	public boolean vacPay;
	public boolean otherPay;
	public String url;

	public static synchronized Utils getInstances() {
		if (instance == null) {
			instance = new Utils();
		}
		return instance;
	}

	public void init(Context context, String appid, String cpCode, String cpid, String company,
			String phone, String game, UnipayPayResultListener listener) {
		this.appid = appid;
		initialized = true;
	}

	public void setBaseInfo(Context context, boolean vacPay, boolean otherPay, String url) {
		this.vacPay = vacPay;
		this.otherPay = otherPay;
		this.url = url;
	}

	public void pay(Context context, String vacCode, String customCode, String props, String money,
			String orderid, String uid, VacMode vacMode, UnipayPayResultListener listener) {
		listener.PayResult(vacCode, PAY_UNPAID, vacMode.ordinal(), "unpaid");
	}

	public void exit(Context context) {
		initialized = false;
	}
}
