// Stand-in for Google Play services (not served here): only what QuizMapActivity calls.
package com.google.android.gms.common;

/**
 * Empty here, while Play services' ConnectionResult carries an error code.
 */
public class ConnectionResult {
}
