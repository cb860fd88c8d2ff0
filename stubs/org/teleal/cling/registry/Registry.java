/*
 * Stand-in for the Cling UPnP library's registry: the devices on the stand-in network, which a
 * test or a try adds; it tells the listeners of each one that joins.
 */
package org.teleal.cling.registry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;

public class Registry {

	private final List<Device> devices = new ArrayList<Device>();
	private final List<DefaultRegistryListener> listeners = new ArrayList<DefaultRegistryListener>();

	public synchronized Collection<Device> getDevices() {
		return new ArrayList<Device>(devices);
	}

	public synchronized void addListener(DefaultRegistryListener listener) {
		listeners.add(listener);
	}

	public synchronized void removeListener(DefaultRegistryListener listener) {
		listeners.remove(listener);
	}

	public synchronized void addDevice(Device device) {
		devices.add(device);
		// Listeners run on this thread under the lock; Cling notifies them through its executor.
		for (DefaultRegistryListener listener : listeners) {
			if (device instanceof LocalDevice) {
				listener.localDeviceAdded(this, (LocalDevice) device);
			} else {
				listener.remoteDeviceAdded(this, (RemoteDevice) device);
			}
		}
	}
}
