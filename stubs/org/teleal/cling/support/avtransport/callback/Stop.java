/* Stand-in for the Cling UPnP library's Stop action: the renderer stops, keeping its URI. */
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;

public abstract class Stop extends ActionCallback {

	public Stop(Service service) {
		super(new ActionInvocation(service));
	}

	@Override
	protected void invoke(Device device) {
		device.setTransportState("STOPPED");
	}

	@Override
	public void success(ActionInvocation invocation) {
	}
}
