/* Stand-in for the Cling UPnP library's action invocation: the service an action is sent to. */
package org.teleal.cling.model.action;

import org.teleal.cling.model.meta.Service;

public class ActionInvocation {

	private final Service service;

	public ActionInvocation(Service service) {
		this.service = service;
	}

	public Service getService() {
		return service;
	}
}
