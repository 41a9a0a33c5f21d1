// Stand-in for Google Play services (not served here): only what QuizMapActivity calls.
package com.google.android.gms.maps.model;

public final class Marker {
	private final String id;

	public Marker(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
