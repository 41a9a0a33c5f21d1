// Stand-in for Google Play services (not served here): only what QuizMapActivity calls.
// It hands location requests on to Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient {
	private final LocationManager locationManager;
	private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private android.location.LocationListener updates;

	/**
	 * failedListener is dropped, so onConnectionFailed never fires and connect always reports
	 * success; Play services reports a failed connection through that listener.
	 */
	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
			GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.callbacks = callbacks;
	}

	/** Reports onConnected on the main looper, as the real client does once it is bound. */
	public void connect() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callbacks.onConnected(null);
			}
		});
	}

	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		updates = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		};
		String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
				? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		locationManager.requestLocationUpdates(provider, request.interval, 0, updates, Looper.getMainLooper());
	}

	/** Drops a pending onConnected and stops the updates. */
	public void disconnect() {
		handler.removeCallbacksAndMessages(null);
		if (updates != null) {
			locationManager.removeUpdates(updates);
			updates = null;
		}
	}
}
