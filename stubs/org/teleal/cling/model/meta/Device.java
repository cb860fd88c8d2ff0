/*
 * Stand-in for the Cling UPnP library's device: a device on the stand-in network, with its type
 * and services; a renderer keeps the URI and transport state its AVTransport service was given.
 */
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.ServiceType;

public abstract class Device {

	private final String displayString;
	private final DeviceType type;
	private final Service[] services;
	private String avTransportURI;
	private String transportState = "NO_MEDIA_PRESENT";

	protected Device(String displayString, String type, Service... services) {
		this.displayString = displayString;
		this.type = new DeviceType(type);
		this.services = services;
		for (Service service : services) {
			service.device = this;
		}
	}

	public DeviceType getType() {
		return type;
	}

	public String getDisplayString() {
		return displayString;
	}

	public Service[] getServices() {
		return services;
	}

	/** The stand-in's devices come with all their services described. */
	public boolean isFullyHydrated() {
		return true;
	}

	/**
	 * Compares only the type string; Cling compares whole service types and also searches embedded
	 * devices.
	 */
	public Service findService(ServiceType serviceType) {
		for (Service service : services) {
			if (service.getServiceType().getType().equals(serviceType.getType())) {
				return service;
			}
		}
		return null;
	}

	public String getAVTransportURI() {
		return avTransportURI;
	}

	public void setAVTransportURI(String uri) {
		avTransportURI = uri;
	}

	public String getTransportState() {
		return transportState;
	}

	public void setTransportState(String state) {
		transportState = state;
	}
}
