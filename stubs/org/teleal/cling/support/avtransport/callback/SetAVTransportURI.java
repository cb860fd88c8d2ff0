/*
 * Stand-in for the Cling UPnP library's SetAVTransportURI action: the renderer takes the URI and,
 * like the renderers this app casts to, starts playing it.
 */
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;

public abstract class SetAVTransportURI extends ActionCallback {

	private final String uri;

	/**
	 * metadata is ignored; Cling sends it as CurrentURIMetaData.
	 */
	public SetAVTransportURI(Service service, String uri, String metadata) {
		super(new ActionInvocation(service));
		this.uri = uri;
	}

	@Override
	protected void invoke(Device device) {
		device.setAVTransportURI(uri);
		device.setTransportState("PLAYING");
	}

	@Override
	public void success(ActionInvocation invocation) {
	}
}
