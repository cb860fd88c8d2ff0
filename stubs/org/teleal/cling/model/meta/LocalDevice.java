/* Stand-in for the Cling UPnP library's device on this machine (see Device). */
package org.teleal.cling.model.meta;

public class LocalDevice extends Device {
	public LocalDevice(String displayString, String type, Service... services) {
		super(displayString, type, services);
	}
}
