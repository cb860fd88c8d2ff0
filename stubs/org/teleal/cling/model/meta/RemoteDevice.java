/* Stand-in for the Cling UPnP library's device elsewhere on the network (see Device). */
package org.teleal.cling.model.meta;

public class RemoteDevice extends Device {
	public RemoteDevice(String displayString, String type, Service... services) {
		super(displayString, type, services);
	}
}
