/*
 * Constant ad app id and ad space ids; the middle and fullscreen slots share one id.
 */
package com.calnolor.video.ad;

public class AdContent {
	public static final String app_id = "YOUR_AD_APP_ID";
	public static final String space_id_middle = "90046246";
	public static final String space_id_fullscreen = "90046246";
	public static final String space_id_banner = "90046245";
}
