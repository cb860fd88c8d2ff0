/* Stand-in for the Cling UPnP library's service type, e.g. AVTransport. */
package org.teleal.cling.model.types;

public class ServiceType {

	private final String type;

	/**
	 * Keeps only the type; Cling's also holds a namespace and version.
	 */
	public ServiceType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
