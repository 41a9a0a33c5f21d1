/*
 * Checks QuizMapActivity under Robolectric. The map fragment's view shows each pin as a text row
 * with its icon, so pins, info windows and the search bar are found and tapped by their text.
 * Every test calls openMap first, which sets the fields that camera() and search() read. Location
 * fixes and dialog results go through the main looper, so tests idle it before reading the camera.
 */
package jp.elnera.QWorld.Map;

import static jp.elnera.QWorld.AppTestSupport.findBackground;
import static jp.elnera.QWorld.AppTestSupport.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.elnera.QWorld.AppTestSupport;
import jp.elnera.QWorld.Hall.HallActivity;
import jp.elnera.QWorld.R;

@RunWith(RobolectricTestRunner.class)
public class QuizMapActivityTest {

	private ActivityController<QuizMapActivity> controller;
	private SupportMapFragment mapFragment;

	/**
	 * Runs AppTestSupport.startApp, sets the activity up through resume, and returns the map
	 * fragment's view, whose rows are the pins.
	 */
	private View openMap() {
		AppTestSupport.startApp();
		controller = Robolectric.buildActivity(QuizMapActivity.class).setup();
		mapFragment = (SupportMapFragment) controller.get().getSupportFragmentManager()
				.findFragmentById(R.id.googleMap);
		return mapFragment.getView();
	}

	/**
	 * Valid only after openMap, because getMap is null until the fragment's view exists.
	 */
	private CameraPosition camera() {
		return mapFragment.getMap().getCameraPosition();
	}

	@Test
	public void pinsShowActiveHallsAndSecondTapOpensTheHall() {
		View map = openMap();
		QuizMapActivity activity = controller.get();

		TextView shinjuku = findText(map, "クイズワールド新宿店");
		TextView shibuya = findText(map, "クイズワールド渋谷店");
		assertNull(findText(map, "クイズワールド池袋店"));
		// The third hall gets no pin, and the two shown pins differ by icon, checked by the
		// drawable resource each was made from.
		assertEquals(R.drawable.map_icon, shadowOf(shinjuku.getCompoundDrawables()[0]).getCreatedFromResId());
		assertEquals(R.drawable.map_icon_off, shadowOf(shibuya.getCompoundDrawables()[0]).getCreatedFromResId());

		// The first tap starts nothing; only a second tap on the same pin starts HallActivity,
		// here with hall_id 1.
		shinjuku.performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		shinjuku.performClick();
		Intent hall = shadowOf(activity).getNextStartedActivity();
		assertEquals(HallActivity.class.getName(), hall.getComponent().getClassName());
		assertEquals(1, hall.getIntExtra("hall_id", 0));

		findBackground(activity, R.drawable.bt_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void infoWindowTapOpensItsHall() {
		View map = openMap();
		// The first tap on the second hall's pin opens its info window, and hall_id 2 below shows
		// that tapping the window opens that hall.
		findText(map, "クイズワールド渋谷店").performClick();
		// the info window shows the tapped pin's title above the pins
		findText(map, "クイズワールド渋谷店").performClick();

		Intent hall = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(2, hall.getIntExtra("hall_id", 0));
	}

	@Test
	public void firstLocationFixCentresTheCameraOnceAndTheReturnKeepsIt() {
		View map = openMap();
		// Idling runs the onConnected that LocationClient.connect posts, so the activity is
		// connected before the first fix arrives.
		shadowOf(Looper.getMainLooper()).idle();
		LocationManager manager = (LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(fix(34.7, 135.5));
		shadowOf(Looper.getMainLooper()).idle();
		// A later fix far away leaves the camera on the first one, because only the first fix
		// centres it.
		shadowOf(manager).simulateLocation(fix(43.0, 141.3));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(34.7, camera().target.latitude, 1e-9);
		assertEquals(135.5, camera().target.longitude, 1e-9);

		TextView pin = findText(map, "クイズワールド新宿店");
		pin.performClick();
		pin.performClick();
		ViewGroup pins = (ViewGroup) pin.getParent();
		int rows = pins.getChildCount();
		// Pausing and resuming after the hall opened must keep the camera on the first fix at zoom
		// 15.
		controller.pause().resume();
		assertEquals(34.7, camera().target.latitude, 1e-9);
		assertEquals(15, camera().zoom, 0);
		// each hall keeps one pin
		assertEquals(rows, pins.getChildCount());
	}

	/**
	 * GPS is the provider LocationClient registers for high-accuracy requests, so simulateLocation
	 * reaches the activity.
	 */
	private static Location fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	/** The device's geocoder, which knows one place. */
	@Implements(Geocoder.class)
	public static class OnePlaceGeocoder {
		/**
		 * Any name but 大阪 gives an empty list, not null, and maxResults and the bounds are
		 * ignored.
		 */
		@Implementation
		protected List<Address> getFromLocationName(String name, int maxResults, double lowerLeftLatitude,
				double lowerLeftLongitude, double upperRightLatitude, double upperRightLongitude) {
			List<Address> found = new ArrayList<Address>();
			if (name.equals("大阪")) {
				Address osaka = new Address(Locale.JAPAN);
				osaka.setLatitude(34.69);
				osaka.setLongitude(135.50);
				found.add(osaka);
			}
			return found;
		}
	}

	@Test
	@Config(shadows = OnePlaceGeocoder.class)
	public void searchGeocodesAPlaceAndAnEmptyEntryRestoresThePlaceholder() {
		openMap();
		// The dialog opens empty while the bar shows its placeholder 検索, and searching 大阪 moves
		// the camera to 34.69, 135.50.
		assertEquals("", search("検索", "大阪"));
		assertEquals(34.69, camera().target.latitude, 1e-9);
		assertEquals(135.50, camera().target.longitude, 1e-9);

		// The dialog then begins with 大阪, and an empty entry restores the placeholder in the
		// colour 0xFF93989E.
		assertEquals("大阪", search("大阪", ""));
		TextView bar = findText(controller.get(), "検索");
		assertEquals(0xFF93989E, bar.getCurrentTextColor());
	}

	/** Enters the text in the search dialog and returns what the dialog began with. */
	private String search(String barText, String entry) {
		// The bar is found by what it shows now: the placeholder, or the last place searched.
		findText(controller.get(), barText).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText edit = (EditText) shadowOf(dialog).getView();
		String began = edit.getText().toString();
		edit.setText(entry);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets what the OK button posted run before the caller reads the camera or the bar.
		shadowOf(Looper.getMainLooper()).idle();
		return began;
	}
}
