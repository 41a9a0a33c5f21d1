// Stand-in for Google Play services (not served here): only what QuizMapActivity calls.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	/**
	 * Play services' BitmapDescriptor exposes no resource id, so this field exists only here.
	 */
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
