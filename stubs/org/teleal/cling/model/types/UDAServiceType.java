/* Stand-in for the Cling UPnP library's standard (UPnP Device Architecture) service type. */
package org.teleal.cling.model.types;

public class UDAServiceType extends ServiceType {
	/**
	 * Cling adds the schemas-upnp-org namespace and version 1; here only the type is kept.
	 */
	public UDAServiceType(String type) {
		super(type);
	}
}
