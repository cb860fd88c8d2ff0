/* Stand-in for the AdsMogo splash ad SDK's display modes (see AdsMogoSplash). */
package com.adsmogo.util;

public enum AdsMogoSplashMode {
	FULLSCREEN
}
