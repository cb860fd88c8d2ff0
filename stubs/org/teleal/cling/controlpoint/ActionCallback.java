/* Stand-in for the Cling UPnP library's action callback: runs the action on the service's device. */
package org.teleal.cling.controlpoint;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;

/**
 * Acts on the device in-process and always calls success; Cling's may fail.
 */
public abstract class ActionCallback implements Runnable {

	protected final ActionInvocation actionInvocation;

	protected ActionCallback(ActionInvocation actionInvocation) {
		this.actionInvocation = actionInvocation;
	}

	public void run() {
		invoke(actionInvocation.getService().getDevice());
		success(actionInvocation);
	}

	protected abstract void invoke(Device device);

	public abstract void success(ActionInvocation invocation);

	public abstract void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg);
}
