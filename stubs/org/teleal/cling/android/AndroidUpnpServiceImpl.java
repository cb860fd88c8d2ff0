/*
 * Stand-in for the Cling UPnP library's Android service: there is no UPnP network here, so its
 * registry holds the devices that a test or a try puts there, and its control point acts on them.
 */
package org.teleal.cling.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

public class AndroidUpnpServiceImpl extends Service {

	private final Registry registry = new Registry();
	private final ControlPoint controlPoint = new ControlPoint();

	@Override
	public IBinder onBind(Intent intent) {
		// Cling returns one binder; here each bind gets a new one.
		return new Binder();
	}

	protected class Binder extends android.os.Binder implements AndroidUpnpService {
		public Registry getRegistry() {
			return registry;
		}

		public ControlPoint getControlPoint() {
			return controlPoint;
		}
	}
}
