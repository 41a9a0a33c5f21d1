// Stand-in for Google Play services (not served here): only what QuizMapActivity calls.
// No map is drawn, so there are no zoom controls or gestures to switch.
package com.google.android.gms.maps;

public final class UiSettings {
	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setZoomGesturesEnabled(boolean enabled) {
	}
}
