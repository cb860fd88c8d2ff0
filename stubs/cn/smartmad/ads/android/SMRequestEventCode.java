// Stand-in for the smartmad ad SDK's SMRequestEventCode: the reason handed to
// onFailedToReceiveAd. The stand-in has no ad to give, so it only reports that.
package cn.smartmad.ads.android;

public enum SMRequestEventCode {
    NO_AD
}
