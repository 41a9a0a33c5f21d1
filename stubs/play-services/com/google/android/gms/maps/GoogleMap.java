// Stand-in for Google Play services (not served here): only what QuizMapActivity calls.
// No map is drawn: each marker is a tappable row showing its icon and title, and a tapped marker's
// info window is a row with its title above them. The camera is what was last moved to.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	final LinearLayout view;
	private final TextView infoWindow;
	private Marker infoWindowMarker;
	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
	private final UiSettings uiSettings = new UiSettings();
	private int markerCount;

	GoogleMap(Context context) {
		view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));
		infoWindow = new TextView(context);
		infoWindow.setBackgroundColor(Color.WHITE);
		infoWindow.setTextColor(Color.BLACK);
		infoWindow.setVisibility(View.GONE);
		infoWindow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(infoWindowMarker);
			}
		});
		view.addView(infoWindow);
	}

	public Marker addMarker(final MarkerOptions options) {
		final Marker marker = new Marker("m" + markerCount++);
		TextView item = new TextView(view.getContext());
		item.setText(options.getTitle());
		item.setTextColor(Color.BLACK);
		item.setCompoundDrawablesWithIntrinsicBounds(options.getIcon().resourceId, 0, 0, 0);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the listener returns false, only the info window opens; Play services'
				// default also moves the camera onto the marker.
				if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
					infoWindowMarker = marker;
					infoWindow.setText(options.getTitle());
					infoWindow.setVisibility(View.VISIBLE);
				}
			}
		});
		view.addView(item);
		return marker;
	}

	/** Removes every marker and the info window. */
	public void clear() {
		view.removeViews(1, view.getChildCount() - 1);
		infoWindow.setVisibility(View.GONE);
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void moveCamera(CameraUpdate update) {
		cameraPosition = update.position;
	}

	/**
	 * Jumps at once, whereas Play services animates the camera toward the position over time.
	 */
	public void animateCamera(CameraUpdate update) {
		cameraPosition = update.position;
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/**
	 * These setters do nothing here; in Play services they switch indoor maps, the map type, the
	 * my-location layer and traffic.
	 */
	public void setIndoorEnabled(boolean enabled) {
	}

	public void setMapType(int type) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setTrafficEnabled(boolean enabled) {
	}
}
