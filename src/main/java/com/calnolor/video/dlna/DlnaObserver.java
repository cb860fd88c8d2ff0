/*
 * Connects Lua actions to a UPnP/DLNA control point that runs inside the Cling Android service.
 * The constructor binds that service. When the service connects, the listener is filled with the
 * devices the registry already knows, subscribed to further changes, and a network search starts.
 * The listener sorts MediaRenderer and MediaServer devices into two lists. getDevices reports the
 * renderer names in list order, and play and stop take a position in that same list, so a position
 * holds only while the list stays unchanged. clear drops the lists, the listener and the binding,
 * and init binds again.
 */
package com.calnolor.video.dlna;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.calnolor.video.VenusActivity;
import com.calnolor.video.luatojava.base.LuaContent;
import com.calnolor.video.luatojava.base.LuaResult;
import com.calnolor.video.luatojava.base.LuaResult.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.android.AndroidUpnpServiceImpl;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.registry.DefaultRegistryListener;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.support.avtransport.callback.SetAVTransportURI;
import org.teleal.cling.support.avtransport.callback.Stop;

/**
 * One instance is shared through getInstance, and Lua drives it through execute.
 */
public class DlnaObserver extends LuaContent {

	public static final int Imessage_id = 0x101;

	private static final String ACTION_Init = "init";
	private static final String ACTION_Clear = "clear";
	private static final String ACTION_GetDevices = "getDevices";
	private static final String ACTION_Play = "play";
	private static final String ACTION_Stop = "stop";

	private static final String TAG = "DlnaObserver";

	/**
	 * Set in onServiceConnected and reset to null on disconnect, so it is null until the
	 * asynchronous bind completes.
	 */
	private AndroidUpnpService upnpService;

	/**
	 * Holds the result of bindService, so clear unbinds only a live binding and init rebinds only
	 * after a clear.
	 */
	private boolean bound;

	public Context mContext = null;

	public DlnaObserver() {
		Log.e(TAG, "  DLNA    2222222222222222  a DlnaObserver()");
		// VenusActivity.appActivity must already be set, because bindService is called on it a few
		// lines later.
		mContext = VenusActivity.appActivity;
		// Devices are added on the network's threads while Lua's actions read the lists.
		renderers = Collections.synchronizedList(new ArrayList<DeviceDisplay>());
		mediaServers = Collections.synchronizedList(new ArrayList<DeviceDisplay>());
		Log.e(TAG, "  DLNA    2222222222222222  a bindService()");
		// Binding is asynchronous, so both lists stay empty until onServiceConnected seeds them.
		bound = mContext.getApplicationContext().bindService(
				new Intent(mContext, AndroidUpnpServiceImpl.class), connection,
				Context.BIND_AUTO_CREATE);
	}

	private static DlnaObserver instance = null;

	/**
	 * Created lazily, so the first call also starts the service binding.
	 */
	public static DlnaObserver getInstance() {
		if (instance == null) {
			instance = new DlnaObserver();
		}
		return instance;
	}

	/**
	 * The instance stays alive after clear, and a later init action rebinds and refills the lists
	 * through onServiceConnected.
	 */
	public void clear() {
		renderers.clear();
		mediaServers.clear();
		// Removing the listener keeps late registry callbacks from refilling the lists after they
		// are cleared.
		if (upnpService != null)
			upnpService.getRegistry().removeListener(registryListener);
		// Unbinding twice throws, so only a bound service is let go.
		if (bound)
			mContext.getApplicationContext().unbindService(connection);
		bound = false;
	}

	@Override
	public LuaResult execute(String action, JSONArray args, String callbackId) {
		Status status = Status.OK;
		String result = "";
		Log.e(TAG, "  DLNA    2222222222222222  action =" + action
				+ "...callbackId==" + callbackId);

		try {
			if (action.equals(ACTION_Init)) {
				// the service is bound in the constructor, and again here after a clear
				if (!bound)
					bound = mContext.getApplicationContext().bindService(
							new Intent(mContext, AndroidUpnpServiceImpl.class), connection,
							Context.BIND_AUTO_CREATE);
			} else if (action.equals(ACTION_Clear)) {
				clear();
				
			} else if (action.equals(ACTION_GetDevices)) {
				// Each entry is {"name": display string}, and its position is the index play and
				// stop expect. For example, two renderers give [{"name":"TV"},{"name":"Box *"}],
				// and play(url, 1) targets Box.
				JSONArray devices = new JSONArray();
				Log.e(TAG, "list has " + renderers.size());
				for (int i = 0; i < renderers.size(); i++) {
					DeviceDisplay dd = renderers.get(i);
					JSONObject d = new JSONObject();
					d.put("name", dd.toString());
					devices.put(d);
				}
				return new LuaResult(Status.OK, devices);
			} else if (action.equals(ACTION_Play)) {
				// args holds the media URL at position 0 and the renderer index at position 1.
				play(args.getString(0), args.getInt(1));
				
			} else if(action.equals(ACTION_Stop)) {
				stop(args.getInt(0));
			}
		} catch (JSONException e) {
			return new LuaResult(Status.JSON_EXCEPTION);
		}

		return new LuaResult(status, result);
	}
	
	/**
	 * Sends SetAVTransportURI to the renderer's AVTransport service through the control point. The
	 * call runs asynchronously, only its failure is logged, and an index at or past the list size
	 * is rejected here.
	 */
	private void play(final String url, final int index) {
		if(index >= renderers.size()) {
			Log.e(TAG, "index out of size");
			return ;
		}
		Device device = renderers.get(index).getDevice();
		Service service = device.findService(new UDAServiceType("AVTransport"));
		// The metadata argument is the literal text "NO METADATA".
		SetAVTransportURI setAVTransportURIAction = new SetAVTransportURI(
				service, url, "NO METADATA") {
			@Override
			public void failure(ActionInvocation invocation,
					UpnpResponse operation, String defaultMsg) {
				Log.e(TAG, "failed to set AVTransportURI: " + defaultMsg);
			}
		};
		upnpService.getControlPoint().execute(setAVTransportURIAction);
	}

	/**
	 * Same lookup as play, but it sends the AVTransport Stop action to the renderer at that index.
	 */
	private void stop(final int index) {
		if(index >= renderers.size()) {
			Log.e(TAG, "index out of size");
			return ;
		}
		Device device = renderers.get(index).getDevice();
		Service service = device.findService(new UDAServiceType("AVTransport"));
		Stop stopAction = new Stop(
				service) {
			@Override
			public void failure(ActionInvocation invocation,
					UpnpResponse operation, String defaultMsg) {
				Log.e(TAG, "failed to set AVTransportURI: " + defaultMsg);
			}
		};
		upnpService.getControlPoint().execute(stopAction);
	}

	/**
	 * Holds only devices whose type is MediaRenderer, in discovery order, except that a
	 * rediscovered device keeps its old position.
	 */
	private List<DeviceDisplay> renderers;
	private List<DeviceDisplay> mediaServers;

	/**
	 * Created with the observer, so clear can remove the same listener it added.
	 */
	private BrowseRegistryListener registryListener = new BrowseRegistryListener();


	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.e(TAG, "  DLNA    2222222222222222  a ServiceConnection");
			upnpService = (AndroidUpnpService) service;

			// Add the devices the registry already knows about
			Log.e(TAG, "  DLNA    2222222222222222  a upnpService.getRegistry().getDevices()    "
					+ upnpService.getRegistry().getDevices());
			for (Device device : upnpService.getRegistry().getDevices()) {
				Log.e(TAG, "  DLNA    2222222222222222  a upnpService.getRegistry().getDevices()    device ");
				// deviceAdded replaces duplicates, so a device reported both here and later by the
				// listener appears only once.
				registryListener.deviceAdded(device);
			}
			upnpService.getRegistry().addListener(registryListener);

			// Search the network for further devices
			upnpService.getControlPoint().search();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// The lists are kept on disconnect. upnpService becomes null until the next
			// connection.
			upnpService = null;
		}
	};

	/**
	 * Every registry callback is routed into the two helpers at the bottom, which do the actual
	 * list keeping.
	 */
	class BrowseRegistryListener extends DefaultRegistryListener {

		@Override
		public void remoteDeviceDiscoveryStarted(Registry registry,
				RemoteDevice device) {
			// The device is added as soon as discovery starts, before it is fully hydrated, so its
			// name carries " *" until remoteDeviceAdded replaces the entry.
			deviceAdded(device);
		}

		@Override
		public void remoteDeviceDiscoveryFailed(Registry registry,
				final RemoteDevice device, final Exception ex) {
			super.remoteDeviceDiscoveryFailed(registry, device, ex);
			Log.e(TAG, "remote(" + device.getDisplayString()
					+ "device discovery failed", ex);
			// Removes the early entry that remoteDeviceDiscoveryStarted added for this device.
			deviceRemoved(device);
		}

		@Override
		public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
			deviceAdded(device);
		}

		@Override
		public void remoteDeviceRemoved(Registry registry,
				final RemoteDevice device) {
			deviceRemoved(device);
		}

		@Override
		public void localDeviceAdded(Registry registry, LocalDevice device) {
			deviceAdded(device);
		}

		@Override
		public void localDeviceRemoved(Registry registry, LocalDevice device) {
			deviceRemoved(device);
		}

		@Override
		public void deviceAdded(Registry registry, Device device) {
			deviceAdded(device);
		}

		@Override
		public void deviceRemoved(Registry registry, Device device) {
			deviceRemoved(device);
		}

		private void dumpServices(Device device) {
			for (Service s : device.getServices()) {
				Log.e(TAG, device.getDisplayString() + ": id="
						+ s.getServiceId().getId() + ", type="
						+ s.getServiceType().getType());
			}

		}

		/**
		 * Matches the device type string exactly against "MediaRenderer" or "MediaServer", and any
		 * other type is ignored.
		 */
		public void deviceAdded(final Device device) {
			Log.e(TAG, device.getDisplayString() + " [" + device
					+ "] added, " + "type=" + device.getType().getType());
			List<DeviceDisplay> list = null;
			if ("MediaRenderer".equals(device.getType().getType())) {
				list = DlnaObserver.this.renderers;
			} else if ("MediaServer".equals(device.getType().getType())) {
				list = DlnaObserver.this.mediaServers;
			}

			if (list != null) {
				dumpServices(device);
				DeviceDisplay d = new DeviceDisplay(device);
				// The linear scan relies on DeviceDisplay.equals. Replacing the match at index i
				// keeps existing positions stable for play and stop.
				for (int i = 0; i < list.size(); i++) {
					DeviceDisplay dd = list.get(i);
					if (dd.equals(d)) {
						// need to keep most current device
						list.remove(i);
						list.add(i, d);
						return;
					}
				}

				list.add(d);
			}
		}

		public void deviceRemoved(final Device device) {
			Log.e(TAG, device.getDisplayString() + " [" + device
					+ "] removed");
			List<DeviceDisplay> list = null;
			if ("MediaRenderer".equals(device.getType().getType())) {
				Log.e(TAG, "remove render");
				list = DlnaObserver.this.renderers;
			} else if ("MediaServer".equals(device.getType().getType())) {
				Log.e(TAG, "remove server");
				list = DlnaObserver.this.mediaServers;
			}
			if (list != null) {
				// A fresh wrapper matches the stored one through Device equality. The first match
				// is removed, and an unknown device leaves the list unchanged.
				list.remove(new DeviceDisplay(device));
				Log.e(TAG, "list has " + list.size());
			}
		}
	}


	/**
	 * Wraps a Device so that list lookups and displayed names both come from the device itself.
	 */
	class DeviceDisplay {

		Device device;

		public DeviceDisplay(Device device) {
			this.device = device;
		}

		public Device getDevice() {
			return device;
		}

		@Override
		public boolean equals(final Object o) {
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;
			DeviceDisplay that = (DeviceDisplay) o;
			// Delegates to Device.equals, which lets a newly built wrapper find an older wrapper
			// of the same device.
			return device.equals(that.device);
		}

		@Override
		public int hashCode() {
			return device.hashCode();
		}

		@Override
		public String toString() {
			// The " *" suffix marks a device that is not yet fully hydrated, and it shows up in
			// the names getDevices returns.
			return (device.isFullyHydrated() ? (device.getDisplayString())
					: (device.getDisplayString() + " *"));
		}
	}

}
