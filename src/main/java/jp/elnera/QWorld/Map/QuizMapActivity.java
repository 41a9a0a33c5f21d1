/*
 * Shows a map of quiz halls and opens a hall's screen from its pin. On each resume it reads the
 * undeleted halls whose date window contains the current time from MainActivity.db. It then adds
 * one pin per hall, with an icon that depends on whether the hall has active quizzes, and records
 * each marker id against its hall id in hash. A location client connected in onCreate recenters
 * the camera on the first fix and then disconnects. A search bar geocodes typed text and moves the
 * camera there. The public camera fields carry the view across pauses, so returning from a hall
 * restores it.
 */
package jp.elnera.QWorld.Map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.List;

import jp.elnera.QWorld.General.Const;
import jp.elnera.QWorld.Hall.HallActivity;
import jp.elnera.QWorld.MainActivity;
import jp.elnera.QWorld.R;

public class QuizMapActivity extends FragmentActivity implements LocationListener, GooglePlayServicesClient.OnConnectionFailedListener, GooglePlayServicesClient.ConnectionCallbacks {
	/**
	 * Asks for high-accuracy fixes every 1000 ms, accepting them as often as every 16 ms; only the
	 * first delivered fix moves the camera, because onLocationChanged disconnects the client.
	 */
	private static final LocationRequest REQUEST = LocationRequest.create().setInterval(1000).setFastestInterval(16).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

	private LocationClient  locationClient;
	private LocationManager locationManager;
	private SupportMapFragment  mapFragment;
	private TextView    placeText;
	/**
	 * Marker id to hall id; filled by addPin, cleared in onResume before pins are redrawn, and
	 * read by both click listeners to find the hall to open.
	 */
	private HashMap<String, Integer> hash = new HashMap<String, Integer>();
	/**
	 * Id of the last marker tapped once; empty at start, so the first tap on any marker only
	 * selects it.
	 */
	private String selectedPin = "";

	/**
	 * Camera state that onResume applies; starts from the Const defaults and is overwritten by
	 * saveCenter, onLocationChanged and moveToPlace.
	 */
	public  double  latitude  = Const.kDefaultLatitude,
			longitude = Const.kDefaultLongitude;
	public  float   zoom      = Const.kDefaultZoom,
			tilt      = Const.kDefaultTilt,
			bearing   = Const.kDefaultBearing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context mContext = getApplicationContext();
		// Must run before setContentView, since window features can't be requested once content is
		// added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

		setContentView(R.layout.map);

		// The layout's title bar is resized and used as a FrameLayout that stacks the navigation
		// bar at its top and the search bar at its bottom.
		FrameLayout titleView = (FrameLayout) findViewById(R.id.titleBar);
		titleView.setBackgroundResource(R.drawable.bar_top);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Const.getRatioValue(271));
		titleView.setLayoutParams(llp);

		FrameLayout topView = new FrameLayout(mContext);
		topView.setBackgroundResource(R.drawable.bar_top);
		FrameLayout.LayoutParams flp_top = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Const.getRatioValue(Const.kNavigationBarHeight), Gravity.TOP | Gravity.LEFT);
		topView.setLayoutParams(flp_top);
		titleView.addView(topView);

		FrameLayout.LayoutParams flp_back = new FrameLayout.LayoutParams(Const.getRatioValue(176), Const.getRatioValue(108), Gravity.CENTER_VERTICAL | Gravity.LEFT);
		flp_back.setMargins(Const.getRatioValue(16), 0, 0, 0);
		View backButton = new View(mContext);
		backButton.setBackgroundResource(R.drawable.bt_back);
		backButton.setLayoutParams(flp_back);
		topView.addView(backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		FrameLayout.LayoutParams flp_title = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Const.getRatioValue(108), Gravity.CENTER);
		TextView titleText = new TextView(mContext);
		titleText.setGravity(Gravity.CENTER);
		titleText.setText("クイズを探す");
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Const.getRatioValue(60));
		titleText.setTextColor(Color.argb(255, 70, 70, 70));
		titleText.setTypeface(Typeface.DEFAULT_BOLD);
		titleText.setLayoutParams(flp_title);
		topView.addView(titleText);

		FrameLayout searchView = new FrameLayout(mContext);
		FrameLayout.LayoutParams flp_search = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Const.getRatioValue(122), Gravity.LEFT | Gravity.BOTTOM);
		searchView.setLayoutParams(flp_search);
		titleView.addView(searchView);

		FrameLayout.LayoutParams flp_place = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Const.getRatioValue(122), Gravity.CENTER);
		placeText = new TextView(mContext);
		placeText.setBackgroundResource(R.drawable.bar_search_0);
		placeText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		placeText.setPadding(Const.getRatioValue(120), 0, Const.getRatioValue(64), 0);
		placeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Const.getRatioValue(50));
		placeText.setTypeface(Typeface.DEFAULT_BOLD);
		placeText.setLayoutParams(flp_place);
		setPlaceholder();
		searchView.addView(placeText);
		placeText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Disabled while the dialog is open so a second tap can't open another dialog;
				// only the two buttons re-enable it, because the dialog can't be cancelled any
				// other way.
				placeText.setClickable(false);
				final EditText editView = new EditText(QuizMapActivity.this);
				editView.setInputType(InputType.TYPE_CLASS_TEXT);	// 文字モード
				InputFilter[] inputFilter = {new InputFilter.LengthFilter(20)};	// 文字数制限
				editView.setFilters(inputFilter);
				int strLength = 0;
				// The placeholder text stands for an empty query, so the field starts blank;
				// otherwise the last query is prefilled and strLength puts the cursor after it.
				if (placeText.getText().toString().equals("検索")) {
					editView.setText("");
				} else {
					editView.setText(placeText.getText().toString());
					strLength = placeText.getText().toString().length();
				}
				editView.setSelection(strLength);				// カーソルを最後へ移動
				AlertDialog.Builder b = new AlertDialog.Builder(QuizMapActivity.this)
						.setIcon(android.R.drawable.ic_menu_search)
						.setTitle("検索")
						.setView(editView)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								placeText.setClickable(true);
								// Empty input restores the grey placeholder and leaves the camera
								// alone; any other text is shown in dark grey and geocoded.
								if (editView.getText().toString().equals("")) setPlaceholder();
								else {
									placeText.setTextColor(Color.argb(255, 70, 70, 70));
									placeText.setText(editView.getText().toString());
									moveToPlace(editView.getText().toString());
								}
							}
						})
						.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								placeText.setClickable(true);
							}
						});
				AlertDialog dialog = b.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				// Opens the keyboard together with the dialog.
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				dialog.show();
			}
		});

		mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.googleMap);
		GoogleMap map = mapFragment.getMap();
		map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			public boolean onMarkerClick(Marker marker) {
				// A second tap on the already selected marker opens its hall; saveCenter runs
				// first so onResume restores this view on return instead of the older one.
				if (marker.getId().equals(selectedPin)) {
					int hid = hash.get(marker.getId());
					saveCenter();
					Intent i = new Intent(QuizMapActivity.this, HallActivity.class);
					i.putExtra("hall_id", hid);
					startActivity(i);
				} else {
					selectedPin = marker.getId();
				}
				// Returning false keeps the map's default marker handling, which centers the
				// marker and shows its info window with the hall name.
				return false;
			}
		});
		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			public void onInfoWindowClick(Marker marker) {
				// The info window opens the hall at once, without the two-tap selection, but still
				// records the marker and saves the camera.
				int hid = hash.get(marker.getId());
				selectedPin = marker.getId();
				saveCenter();
				Intent i = new Intent(QuizMapActivity.this, HallActivity.class);
				i.putExtra("hall_id", hid);
				startActivity(i);
			}
		});

		// The activity serves as both connection and failure listener; updates are requested only
		// once onConnected fires.
		locationClient = new LocationClient(getApplicationContext(), this, this);
		if (locationClient != null) locationClient.connect();
	}

	@Override
	protected void onResume() {
		super.onResume();
		placeText.setClickable(true);
		GoogleMap map = mapFragment.getMap();
		map.setIndoorEnabled(true);
		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		map.setMyLocationEnabled(true);
		map.setTrafficEnabled(false);

		// Jumps without animation to the stored camera: the Const defaults on first resume, later
		// the state left by saveCenter, a location fix or a search.
		LatLng target  = new LatLng(latitude, longitude);
		CameraPosition pos = new CameraPosition(target, zoom, tilt, bearing);
		CameraUpdate camera = CameraUpdateFactory.newCameraPosition(pos);
		map.moveCamera(camera);

		UiSettings ui = map.getUiSettings();
		ui.setZoomControlsEnabled(true);
		ui.setZoomGesturesEnabled(true);

		// Drops the pins of the last resume, so each hall has one pin.
		map.clear();
		// Cleared together with the map's markers so that ids of removed markers no longer resolve
		// to halls.
		hash.clear();
		// The bounds are strict on both sides: a hall whose start_date or end_date equals the
		// current time string is left out. Each row then goes to addPin, which runs one more query
		// per hall.
		Cursor cursor = MainActivity.db.rawQuery(
				"SELECT hall_id, hall_name, hall_latitude, hall_longitude FROM qworld_s_hall_info " +
						"WHERE delete_flag = 0 " +
						"AND start_date < " + Const.getRealTimeString() + " AND " + Const.getRealTimeString() + " < end_date",
				null);
		while (cursor.moveToNext()) addPin(cursor.getInt(0), cursor.getString(1), cursor.getDouble(2), cursor.getDouble(3));
		cursor.close();
	}

	@Override
	protected void onPause() {
		// Stops location updates while the activity is not in front.
		if (locationClient != null) locationClient.disconnect();
		super.onPause();
	}

	@Override
	public void onLocationChanged(Location location) {
		// Disconnecting after the first fix keeps later fixes from pulling the camera away from
		// where the user has panned; zoom, tilt and bearing stay as stored.
		if (locationClient != null) locationClient.disconnect();
		latitude  = location.getLatitude();
		longitude = location.getLongitude();
		GoogleMap map = mapFragment.getMap();
		CameraPosition cameraPos = new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(zoom).tilt(tilt).bearing(bearing).build();
		map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPos));
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Location updates start here, since the client accepts the request only after it has
		// connected.
		locationClient.requestLocationUpdates(REQUEST, this);
	}

	@Override
	public void onDisconnected() {
	}

	private void addPin(int hall_id, String hall_name, double lat, double lon) {
		GoogleMap map = mapFragment.getMap();
		LatLng marker = new LatLng(lat, lon);
		MarkerOptions options = new MarkerOptions();
		options.position(marker);
		options.title(hall_name);

		// Counts the hall's quizzes with the same delete and date-window rules as the hall query;
		// it stays 0 if no row comes back.
		int quiz_count = 0;
		Cursor cursor = MainActivity.db.rawQuery("SELECT COUNT(quiz_id) FROM qworld_s_quiz_info " +
				"WHERE hall_id = " + hall_id +
				" AND delete_flag = 0 " +
				"AND start_date < " + Const.getRealTimeString() + " AND " + Const.getRealTimeString() + " < end_date", null);
		if(cursor.moveToFirst()) quiz_count = cursor.getInt(0);
		cursor.close();
		BitmapDescriptor icon;
		// For example, a hall with 3 active quizzes gets map_icon and a hall with 0 gets
		// map_icon_off.
		if(quiz_count > 0) icon = BitmapDescriptorFactory.fromResource(R.drawable.map_icon);
		else               icon = BitmapDescriptorFactory.fromResource(R.drawable.map_icon_off);
		options.icon(icon);

		Marker pin = map.addMarker(options);
		// The map assigns a marker's id only when the marker is added, so the id is recorded after
		// addMarker.
		hash.put(pin.getId(), hall_id);
	}

	private void saveCenter() {
		// Copies target, zoom, tilt and bearing so onResume can rebuild exactly this view.
		CameraPosition cameraPos = mapFragment.getMap().getCameraPosition();
		this.latitude  = cameraPos.target.latitude;
		this.longitude = cameraPos.target.longitude;
		this.zoom      = cameraPos.zoom;
		this.tilt      = cameraPos.tilt;
		this.bearing   = cameraPos.bearing;
	}

	private void setPlaceholder() {
		// The click handler compares against this same text to tell a placeholder from a real
		// query.
		placeText.setText("検索");
		placeText.setTextColor(Color.argb(255, 147, 152, 158));
	}

	private void moveToPlace(String place) {
		Geocoder geocoder = new Geocoder(this.getBaseContext());
		try {
			// Asks for at most one match, within bounds that cover the whole globe, so the search
			// is not limited to any region. An empty result and any exception are only logged, and
			// the camera stays put.
			List<Address> list = geocoder.getFromLocationName(place, 1, -90d, -180d, 90d, 180d);
			if(list.isEmpty()) {
				Const.LOG("Geocoding", "isEmpty");
			}
			else {
				latitude  = list.get(0).getLatitude();
				longitude = list.get(0).getLongitude();
				// The fields get the same values that moveToAddress animates to, so a later
				// onResume restores the searched view.
				zoom      = 15;
				tilt      = 0;
				bearing   = 0;
				Const.LOG("Geocoding", "lat: " + latitude + ", lon: " + longitude);
				moveToAddress(latitude, longitude);
			}
		} catch(Exception e) {
			Const.LOG("Geocoding", e.toString());
		}
	}

	private void moveToAddress(double lat, double lon) {
		GoogleMap map = mapFragment.getMap();
		// Fixed zoom 15, tilt 0 and bearing 0, matching what moveToPlace stores in the fields.
		CameraPosition cameraPos = new CameraPosition.Builder().target(new LatLng(lat, lon)).zoom(15F).tilt(0).bearing(0F).build();
		map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPos));
	}
}
