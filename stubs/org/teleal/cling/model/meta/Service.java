/* Stand-in for the Cling UPnP library's service of a device (see Device). */
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.ServiceId;
import org.teleal.cling.model.types.ServiceType;

public class Service {

	private final ServiceType serviceType;
	Device device;

	public Service(ServiceType serviceType) {
		this.serviceType = serviceType;
	}

	public ServiceType getServiceType() {
		return serviceType;
	}

	/**
	 * Cling keeps a separate service id; here it is made from the type.
	 */
	public ServiceId getServiceId() {
		return new ServiceId(serviceType.getType());
	}

	public Device getDevice() {
		return device;
	}
}
