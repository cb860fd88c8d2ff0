/* Stand-in for the Cling UPnP library's control point (see AndroidUpnpServiceImpl). */
package org.teleal.cling.controlpoint;

public class ControlPoint {

	/** Devices join the stand-in's network through its registry, so there is nothing to find. */
	public void search() {
	}

	/**
	 * Runs the action on the caller's thread before returning, unlike Cling, which hands it to an
	 * executor.
	 */
	public void execute(ActionCallback callback) {
		callback.run();
	}
}
