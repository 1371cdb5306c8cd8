package stubs;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for a device's GPS behind android.location.LocationManager: Robolectric's shadow
 * refuses GpsStatus listeners above API 30, while a device accepts them for an app that targets
 * an older SDK. This one accepts them and gives a GpsStatus (no satellites listed); fixes still
 * come from simulateLocation.
 */
@Implements(LocationManager.class)
public class ShadowGpsLocationManager extends ShadowLocationManager {
	private final List<GpsStatus.Listener> listeners = new ArrayList<>();

	@Override
	@Implementation
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
		return true;
	}

	@Override
	@Implementation
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	@Implementation
	protected GpsStatus getGpsStatus(GpsStatus status) {
		return status != null ? status : ReflectionHelpers.callStaticMethod(GpsStatus.class, "createEmpty");
	}

	@Override
	public List<GpsStatus.Listener> getGpsStatusListeners() {
		synchronized (listeners) {
			return new ArrayList<>(listeners);
		}
	}
}
