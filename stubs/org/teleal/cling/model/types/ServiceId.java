/* Stand-in for the Cling UPnP library's service id. */
package org.teleal.cling.model.types;

public class ServiceId {

	private final String id;

	public ServiceId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
