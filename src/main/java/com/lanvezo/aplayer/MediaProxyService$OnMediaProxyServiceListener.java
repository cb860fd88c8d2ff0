package com.lanvezo.aplayer;

/**
 * onStarted and onStopped are called while MediaProxyService holds its lock.
 */
public interface MediaProxyService$OnMediaProxyServiceListener{
	public void onError();

	public void onStarted();

	public void onStopped();
}
