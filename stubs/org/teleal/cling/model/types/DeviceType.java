/* Stand-in for the Cling UPnP library's device type, e.g. MediaRenderer. */
package org.teleal.cling.model.types;

public class DeviceType {

	private final String type;

	/**
	 * Keeps only the type; Cling's also holds a namespace and version.
	 */
	public DeviceType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
