// Stand-in for the smartmad ad SDK's interstitial listener interface, with the callbacks that the
// app implements.
package cn.smartmad.ads.android;

public interface SMAdInterstitialListener {

    void onAttachedToScreen(SMAdInterstitial ad);

    void onDetachedFromScreen(SMAdInterstitial ad);

    void onLeaveApplication(SMAdInterstitial ad);

    void onReceiveAd(SMAdInterstitial ad);

    void onFailedToReceiveAd(SMAdInterstitial ad, SMRequestEventCode errorCode);

    void onClickAd();
}
