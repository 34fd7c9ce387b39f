/*
 * Shows service points on a Google map and in a distance-sorted list, and drives the search and
 * icon loading behind them. onCreate requests the chain configuration and registers the map
 * listener. performSearch then builds a places query from the search text, the known chain codes
 * and the visible map region, and runs it as a MapPlacesTask. handleResponse parses the
 * configuration and icon-list replies into chainCodes and iconUrls, then starts one thumbnail
 * download per URL. getMarkerIcon resolves a marker icon from iconBitmaps through point id, chain
 * name and search text, in that order. The map, the list of places and the running tasks are
 * static, so the static helpers reach them without an instance, and onPause cancels the places and
 * icon tasks.
 */
package fi.obroren.issuing;

import com.google.android.gms.maps.GoogleMap;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.EnumCodes;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import app.http.ApiResult;
import app.http.MapPlacesTask;
import app.http.ResponseCallback;
import app.http.ServerRequestTask;
import app.http.ThumbnailTask;

import app.tasks.DispatchRunnable;

import app.base.DeferredActionRunnable;
import app.base.EnterKeyListener;
import app.base.IssuingBaseActivity;
import app.base.MapActionClickListener;
import app.base.MapActivityHolder;
import app.base.MapClickListener;
import app.base.CopyPhoneLongClickListener;
import app.base.RemoveViewClickListener;
import app.base.ServicePoint;
import app.base.SpinnerSelectionListener;

import app.map.MapListenerStub;

import app.ui.CallClickListener;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import fi.obroren.IssuingApplication;
import fi.sbusiness.mobiili.release.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.google.android.gms.maps.CameraUpdateFactory;

import org.json.JSONArray;

import com.google.maps.android.clustering.ClusterManager;

/**
 * Holds the map, the clustering, the chain and icon caches and the list panel; responses from
 * every task it starts come back through handleResponse.
 */
public class IssuingMapActivity extends IssuingBaseActivity implements GoogleMap.OnCameraIdleListener, ResponseCallback {

    public IssuingApplication issuingApplication;
    /**
     * Static so showPlaces and the other static helpers can reach it; performSearch, showPlaces
     * and the permission result call into it, so it must be set before they run.
     */
    public static GoogleMap googleMap;
    public static MapPlacesTask placesTask;
    public static ServerRequestTask iconsTask;
    /**
     * showListView opens the list only when this holds at least one point, whatever list it is
     * given.
     */
    public static ArrayList<ServicePoint> placesList = new ArrayList<>();
    public int markerSideMargin;
    public int minimizedMarkerSideMargin;
    public static ServerRequestTask configTask;
    /**
     * Fallback camera area, southwest corner (60, 20) and northeast corner (70, 31), used when
     * animating to the result bounds throws.
     */
    public static final LatLngBounds DEFAULT_BOUNDS = new LatLngBounds(new LatLng(60, 20), new LatLng(70, 31));
    /**
     * When null, list rows hide their distance bar and keep the order they were given in.
     */
    public LatLng userLocation = null;
    public boolean firstLoad = true;
    /**
     * Read once by onCameraIdle, which clears it and then runs one search.
     */
    public boolean refreshPending = false;
    public boolean ignoreNextSelection = false;
    public boolean selectionFromList = false;
    public ClusterManager<ServicePoint> clusterManager;


    /**
     * Keyed by point id or chain name; loadIcons only asks the server for icons while this map is
     * empty.
     */
    public final HashMap<String, Bitmap> iconBitmaps = new HashMap<>();
    /**
     * Chain name to its comma-joined codes, e.g. "1,2"; insertion order is kept, so the spinner
     * lists chains in the order the server sent them.
     */
    public final LinkedHashMap<String, String> chainCodes = new LinkedHashMap<>();
    /**
     * Key to image URL, filled by both the icon-list and the chain-configuration replies;
     * loadThumbnails downloads every entry.
     */
    public final HashMap<String, String> iconUrls = new HashMap<>();



    public final MapActivityHolder activityHolder = new MapActivityHolder(this);

    /**
     * An empty list returns at once, so the camera does not move and no reclustering happens.
     */
    public static void showPlaces(IssuingMapActivity issuingMapActivity, List<ServicePoint> sp) {
        if (!sp.isEmpty()) {
            LatLngBounds.Builder builder = LatLngBounds.builder();
            for (ServicePoint servicePoint : sp) {
                builder.include(servicePoint.getPosition());
            }
            LatLngBounds bounds = builder.build();
            try {
                // While the list panel is showing, the smaller minimized margin pads the bounds so
                // the markers fit the shortened map.
                if (!(issuingMapActivity.findViewById(R.id.map_list_view).getVisibility() == View.GONE)) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, issuingMapActivity.minimizedMarkerSideMargin));

                } else {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, issuingMapActivity.markerSideMargin));
                }
            } catch (java.lang.IllegalStateException ex) {
                // newLatLngBounds throws IllegalStateException when the map has no size yet; the
                // camera then jumps to DEFAULT_BOUNDS instead, and any further failure is ignored.
                try {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(DEFAULT_BOUNDS, issuingMapActivity.markerSideMargin));
                } catch (Exception e) {
                }
            }
            // Reclusters right away rather than waiting for the camera to settle, so the new
            // points appear at once.
            issuingMapActivity.clusterManager.onCameraIdle();
            issuingMapActivity.clusterManager.cluster();
        }
    }


    /**
     * Each call adds a new box over map_main_view. sp.phoneNumber must not be null, because equals is
     * called on it.
     */
    public static void showInformation(final IssuingMapActivity issuingMapActivity, final ServicePoint sp) {
        FrameLayout inflationLayout = issuingMapActivity.findViewById(R.id.map_main_view);
        LayoutInflater layoutInflater = issuingMapActivity.getLayoutInflater();
        View infoBox = layoutInflater.inflate(R.layout.issuing_map_more_informations, null);

        TextView name = infoBox.findViewById(R.id.map_information_title);
        name.setText(sp.name);

        TextView phoneNumberView = infoBox.findViewById(R.id.map_information_phone_number);
        // An empty phone number hides both the value and its label.
        if (!sp.phoneNumber.equals("")) {
            phoneNumberView.setText(sp.phoneNumber);
            // A tap passes action 0 to MapActionClickListener, and a long press goes to
            // CopyPhoneLongClickListener.
            phoneNumberView.setOnClickListener(new MapActionClickListener(issuingMapActivity, sp, 0));
            phoneNumberView.setOnLongClickListener(new CopyPhoneLongClickListener(issuingMapActivity, sp));
        } else {
            phoneNumberView.setVisibility(View.GONE);
            TextView phoneLabel = infoBox.findViewById(R.id.map_information_phone);
            phoneLabel.setVisibility(View.GONE);

        }

        TextView address = infoBox.findViewById(R.id.map_information_address);
        // Two lines, e.g. address "Street 1", postCode "12345", postArea "Town" gives "Street 1"
        // and then "12345 Town".
        String addressString = sp.address + "\n" + sp.postCode + " " + sp.postArea;
        address.setText(addressString);

        Button openInGoogle = infoBox.findViewById(R.id.map_open_in_maps);
        openInGoogle.setOnClickListener(new MapActionClickListener(issuingMapActivity, sp, 1));
        TextView statusText = infoBox.findViewById(R.id.map_information_open_status);
        int servicePointOpen;
        if (sp.open) {
            servicePointOpen = R.string.aa_map_currently_open;
        } else {
            servicePointOpen = R.string.aa_map_currently_closed;
        }
        statusText.setText(servicePointOpen);

        TextView openingHoursContent = infoBox.findViewById(R.id.map_information_opening_hours_content);
        String openingHoursString = "";
        // One line per entry with a trailing newline after the last; an empty hours list leaves
        // the text empty.
        for (int i = 0; i < sp.hours.size(); i++) {
            openingHoursString += sp.hours.get(i) + "\n";
        }
        openingHoursContent.setText(openingHoursString);

        TextView servicesContent = infoBox.findViewById(R.id.map_information_services_content);
        String serviceString = "";
        // With no services only the header is hidden, and the content view keeps its layout text.
        if (sp.services.size() != 0) {
            for (int i = 0; i < sp.services.size(); i++) {
                serviceString += sp.services.get(i) + "\n";
            }
            servicesContent.setText(serviceString);
        } else {
            View servicesHeader = infoBox.findViewById(R.id.map_information_services);
            servicesHeader.setVisibility(View.GONE);
        }


        Button close = infoBox.findViewById(R.id.information_close_button);
        // The close button and a tap on the box background both remove this box, passing codes 0
        // and 1 to RemoveViewClickListener.
        close.setOnClickListener(new RemoveViewClickListener(infoBox, 0));

        LinearLayout backgroundLayout = infoBox.findViewById(R.id.map_information_main);
        backgroundLayout.setOnClickListener(new RemoveViewClickListener(infoBox, 1));


        // Boxes stack on map_main_view; onBackPressed removes one per press.
        inflationLayout.addView(infoBox);
    }

    /**
     * The guard reads the static placesList, not sp. The map shrinks to the minimized height
     * before the list is filled. A DispatchRunnable then runs on this thread's looper 10 ms later.
     */
    public static void showListView(IssuingMapActivity issuingMapActivity, List<ServicePoint> sp) {
        if (placesList.size() != 0) {
            FrameLayout frameLayout = (FrameLayout) issuingMapActivity.findViewById(R.id.map_layout);
            ViewGroup.LayoutParams params = frameLayout.getLayoutParams();
            // Only the map's height changes; the dimension is converted to pixels and truncated to
            // an int.
            params.height = (int) issuingMapActivity.getResources().getDimension(R.dimen.aa_map_minimized_height);
            issuingMapActivity.findViewById(R.id.map_list_view).setVisibility(View.VISIBLE);
            issuingMapActivity.fillListView(sp);
            final Handler handler = new Handler();
            // Code 19 is handed to DispatchRunnable with the same list, after layout has had 10 ms
            // to apply the new height.
            handler.postDelayed(new DispatchRunnable(issuingMapActivity, sp, 19, false), 10);
        }

    }

    @Override
    public final void handleResponse(ApiResult res) {
        // The outer switch runs on EnumCodes.ordinal of the status. In case 0, bodies for request codes 17 and
        // 18 are parsed here. For every other status, 17 and 18 are retried with a
        // DispatchRunnable 2000 ms later. All remaining codes go to the base class.
        switch (EnumCodes.ordinal(res.status)) {
            case 0: {
                switch (EnumCodes.ordinal(res.requestCode)) {
                    case 17: {
                        try {
                            // Expects a JSON array of objects with Code and IconUrl; entries read
                            // before a parse error stay in iconUrls, but loadThumbnails is then
                            // skipped.
                            JSONArray iconArray = new JSONArray(res.message);
                            for (int i = 0; i < iconArray.length(); i++) {
                                iconUrls.put(iconArray.getJSONObject(i).getString("Code"), iconArray.getJSONObject(i).getString("IconUrl"));
                            }
                            // Downloads every entry in iconUrls, including any chain default icons
                            // added by the configuration reply.
                            loadThumbnails(iconUrls);
                        } catch (Exception e) {
                        }
                        break;
                    }
                    // Each chain Name maps to its comma-separated chain ids and to its
                    // DefaultIconUrl. A parse error stops at that element but keeps the chains
                    // already read. loadIcons and setupSpinner run either way.
                    case 18: {
                        try {
                            JSONArray chainArray = new JSONArray(res.message);
                            for (int i = 0; i < chainArray.length(); i++) {
                                String codes = "";
                                JSONArray codeArray = chainArray.getJSONObject(i).getJSONArray("Codes");
                                for (int j = 0; j < codeArray.length(); j++) {
                                    // Codes [{"Code":"1"},{"Code":"2"}] builds "1,2," and the trim
                                    // below leaves "1,2"; an empty Codes array leaves "".
                                    codes += codeArray.getJSONObject(j).getString("Code") + ",";
                                }
                                if(codes.length() > 0){ //Taking care of unintended behaviour in case there are no chain codes
                                    codes = codes.substring(0, codes.length() - 1);
                                }
                                chainCodes.put(chainArray.getJSONObject(i).getString("Name"), codes);
                                // Keyed by chain name, so a chain's default icon can be found when
                                // a point's code belongs to that chain.
                                iconUrls.put(chainArray.getJSONObject(i).getString("Name"), chainArray.getJSONObject(i).getString("DefaultIconUrl"));
                            }
                        } catch (Exception e) {e.toString();}
                        loadIcons();
                        setupSpinner();
                        break;
                    }
                    default: {
                        super.handleResponse(res);
                    }
                }
                break;
            }
            default: {
                switch (EnumCodes.ordinal(res.requestCode)) {
                    case 17:
                    case 18: {
                        // The original result goes to DispatchRunnable with code 18 through
                        // map_main_view, 2000 ms after a failed status.
                        findViewById(R.id.map_main_view)
                                .postDelayed(new DispatchRunnable(this, res, 18, false), 2000);
                        break;
                    }
                    default: {
                        super.handleResponse(res);
                    }
                }
            }
        }
    }

    public final void hideListView(boolean refresh) {
        ViewGroup.LayoutParams params = ((FrameLayout) findViewById(R.id.map_layout)).getLayoutParams();
        // MATCH_PARENT gives the map its full height back after showListView shrank it.
        params.height = FrameLayout.LayoutParams.MATCH_PARENT;
        findViewById(R.id.map_list_view).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.map_list_view_content)).removeAllViews();
        if (refresh) {
            final Handler handler = new Handler();
            // Refreshing is deferred 10 ms through DeferredActionRunnable with code 4, after the
            // layout change.
            handler.postDelayed(new DeferredActionRunnable(4, this), 10);
        }
    }

    public final void fillListView(List<ServicePoint> sp) {
        TreeMap<Integer, LinearLayout> treeMap = new TreeMap<>();
        LinearLayout mapListView = findViewById(R.id.map_list_view_content);
        LinearLayout listView = findViewById(R.id.map_list_view_content);
        listView.removeAllViews();
        int itemNo = 0;
        for (int i = 0; i < sp.size(); i++) {
            LayoutInflater layoutInflater = getLayoutInflater();
            LinearLayout singleItem = (LinearLayout) layoutInflater.inflate(R.layout.map_list_view_row, null);

            ImageView locationIcon = singleItem.findViewById(R.id.location_icon);
            // The row icon is looked up by chainId only, with no fallback to the chain name;
            // without a bitmap the layout's default image stays.
            if (iconBitmaps.get(sp.get(i).chainId) != null) {
                locationIcon.setImageBitmap(iconBitmaps.get(sp.get(i).chainId));
            }
            TextView locationTitle = singleItem.findViewById(R.id.location_title);
            locationTitle.setText(sp.get(i).name);
            TextView locationAddress = singleItem.findViewById(R.id.location_address);
            locationAddress.setText(sp.get(i).address + ", " + sp.get(i).postCode + " " + sp.get(i).postArea);
            singleItem.setOnClickListener(new MapActionClickListener(this, sp.get(i), 2));
            LinearLayout distanceLayout = singleItem.findViewById(R.id.distance_bar);
            if (userLocation != null) {
                Location pointA = new Location("A");
                pointA.setLatitude(userLocation.latitude);
                pointA.setLongitude(userLocation.longitude);
                Location pointB = new Location("B");
                pointB.setLatitude(sp.get(i).latitude);
                pointB.setLongitude(sp.get(i).longitude);
                // distanceTo gives metres along the earth's surface.
                float distance = pointA.distanceTo(pointB);
                TextView distanceText = distanceLayout.findViewById(R.id.distance);
                // 150500 m gives Math.round(150.5) = 151 km, 2345 m gives "2.3" km, formatted in
                // the default locale, and 850.4 m gives 850 m.
                if (distance >= 100000) {
                    distanceText.setText(Math.round(distance / 1000) + " " + getString(R.string.aa_kilometer));
                } else if (distance >= 1000) {
                    distanceText.setText(String.format("%.1f", distance / 1000) + " " + getString(R.string.aa_kilometer));
                } else {
                    distanceText.setText(Math.round(distance) + " " + getString(R.string.aa_meter));
                }
                // Rows are sorted by distance; equal distances are shifted to keep every row
                while (treeMap.containsKey((int) distance)) {
                    // Rows at 1500.2 m and 1500.7 m both truncate to 1500, so the second moves to
                    // 1501 and then to the next free key; the shown text was already set and does
                    // not change.
                    distance = distance + 1;
                }
                treeMap.put((int) distance, singleItem);
            } else {
                distanceLayout.setVisibility(View.GONE);
                // Without a location a running counter is the key, so the rows keep their input
                // order.
                treeMap.put(itemNo, singleItem);
                itemNo = itemNo + 1;
            }
        }
        // TreeMap iterates keys in ascending order, so the nearest rows come first.
        for (Map.Entry<Integer, LinearLayout> entry : treeMap.entrySet()) {
            mapListView.addView(entry.getValue());
        }

    }

    public final void loadIcons() {
        // Once any bitmap is cached, the icon request is not sent again.
        if (iconBitmaps.size() == 0) {
            iconBitmaps.clear();
            if (iconsTask != null) {
                // Cancels a request still running, so only one icon request is active at a time.
                iconsTask.cancel(true);
                iconsTask = null;
            }
            iconsTask = new ServerRequestTask(issuingApplication, this, "", 11, (byte) 0);
            iconsTask.requestCode = 18;
            iconsTask.path = "map/icons";
            // Uses the thread pool executor so it can run alongside the other tasks instead of
            // queueing behind them on the serial executor.
            iconsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
    }

    @Override
    public final void onCameraIdle() {
        // Reclusters on every camera stop, so the clusters follow the zoom level.
        clusterManager.onCameraIdle();
        clusterManager.cluster();
        if (refreshPending) {
            // The flag is cleared before searching, so one pending request leads to exactly one
            // search.
            refreshPending = false;
            performSearch();
        }
    }

    public final BitmapDescriptor getMarkerIcon(String info) {
        String chainName = null;
        // Point id first, then the chain that lists the id among its codes, then the current
        // search text, then the default drawable.
        if (iconBitmaps.get(info) != null) {
            return BitmapDescriptorFactory.fromBitmap(iconBitmaps.get(info));
        } else {
            for (Map.Entry<String, String> entry : chainCodes.entrySet()) {
                // Codes match exactly after splitting on commas, so with "123,456" the id "12"
                // does not match.
                if (Arrays.asList(entry.getValue().split(",")).contains(info)) {
                    chainName = entry.getKey();
                    break;
                }
            }
            if (chainName != null) {
                return BitmapDescriptorFactory.fromBitmap(iconBitmaps.get(chainName));
            } else {
                EditText sv = findViewById(R.id.map_search_text);
                if (iconBitmaps.containsKey(sv.getText().toString())) {
                    return BitmapDescriptorFactory.fromBitmap(iconBitmaps.get(sv.getText().toString()));
                } else {
                    // Falls back to the default marker drawable
                    return BitmapDescriptorFactory.fromResource(R.drawable.map_logo_default);
                }
            }
        }
    }

    public final void loadConfiguration() {
        // Runs only while no chain configuration is cached, so later searches skip the request.
        if (chainCodes.size() == 0) {
            chainCodes.clear();
            if (configTask != null) {
                configTask.cancel(true);
                configTask = null;
            }
            configTask = new ServerRequestTask(issuingApplication, this, "", 12, (byte) 0);
            configTask.requestCode = 19;
            configTask.path = "map/configuration";
            configTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
    }


    public final void setupSpinner() {
        EditText searchView = findViewById(R.id.map_search_text);
        IssuingSpinner searchSpinner = findViewById(R.id.map_spinner_box);
        ArrayList<String> spinnerArray = new ArrayList<>();
        // With no chains the adapter is empty; onCreate calls this before the configuration
        // arrives, and the configuration reply calls it again with the chains filled in.
        if (chainCodes.size() != 0) {
            for (Map.Entry<String, String> entry : chainCodes.entrySet()) {
                spinnerArray.add(entry.getKey());
            }
        }
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.issuing_spinner_item, spinnerArray);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        searchSpinner.setAdapter(spinnerArrayAdapter);
        // Selects the first chain in chainCodes order whenever the spinner is rebuilt.
        searchSpinner.setSelection(0);
        searchSpinner.setOnClickListener(new CallClickListener(this, searchView, 5));
        // SpinnerSelectionListener and CallClickListener (code 5) both get the search field so
        // they can act on it.
        searchSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, searchView));
    }

    public final void loadThumbnails(final HashMap<String, String> iconList) {
        // Starts one ThumbnailTask per entry, all in parallel on the thread pool.
        for (Map.Entry<String, String> entry : iconList.entrySet()) {
            ThumbnailTask mt = new ThumbnailTask();
            mt.application = issuingApplication;
            mt.listener = this;
            mt.size = (int) issuingApplication.getBaseContext().getResources().getDimension(R.dimen.aa_map_icon_size);
            mt.requestCode = 17;
            // The map key, a code or a chain name, goes with the download as its imageKey.
            mt.imageKey = entry.getKey();
            mt.imageUrl = entry.getValue();
            mt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }

    public final void performSearch() {
        // A search before the map is ready waits for it: the map-loaded callback searches.
        if (clusterManager == null) {
            return;
        }
        showSpinner();
        // Both loaders do nothing once their caches are filled, so only the first searches fetch
        // icons and configuration.
        loadIcons();
        loadConfiguration();
        EditText sv = findViewById(R.id.map_search_text);
        String searchText = sv.getText().toString();
        String searchParameters;
        // Text that equals a chain name searches by chain, e.g. codes "1,2" give
        // "/by-chains?limit=-1&chainId=1,2"; a chain with no codes searches without a filter, and
        // any other text becomes an encoded name search, e.g. "a b" gives "name=a%20b".
        if (chainCodes.containsKey(searchText)) {
            if (chainCodes.get(searchText).equals("")) {
                searchParameters = "?limit=-1";
            } else {
                searchParameters = "/by-chains?limit=-1&chainId=" + chainCodes.get(searchText);
            }
        } else {
            searchParameters = "?limit=-1&&name=" + Uri.encode(searchText);
        }
        // Cancels the previous search, so only the latest query can deliver places.
        if (placesTask != null) {
            placesTask.cancel(true);
            placesTask = null;
        }
        placesTask = new MapPlacesTask();
        placesTask.places = new ArrayList<>();
        placesTask.logTag = placesTask.logTag + MapPlacesTask.class.getSimpleName();
        placesTask.protocol = "https";
        placesTask.baseUrl = getString(R.string.aa_places_api_url) + "api/v1/place-of-business";
        placesTask.listener = this;
        placesTask.mapActivity = this;
        // Limits the search to what the map shows now: southwest gives the minimum and northeast
        // the maximum latitude and longitude.
        final LatLngBounds latLngBounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
        final String minLatitude = Double.valueOf(latLngBounds.southwest.latitude).toString();
        final String maxLatitude = Double.valueOf(latLngBounds.northeast.latitude).toString();
        final String minLongitude = Double.valueOf(latLngBounds.southwest.longitude).toString();
        final String maxLongitude = Double.valueOf(latLngBounds.northeast.longitude).toString();
        // The query and bounds go as one string; unlike the other requests, this one runs on the
        // serial default executor.
        placesTask.execute(searchParameters
                        + "&min-lat=" + minLatitude
                        + "&max-lat=" + maxLatitude
                        + "&min-long=" + minLongitude
                        + "&max-long=" + maxLongitude
        );

    }

    /**
     * The configuration request starts before the map registers. The map callback must be
     * registered on the main thread, through getMapAsync.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.issuing_map_view);
        issuingApplication = (IssuingApplication) getApplication();
        // Starts the configuration request before the map exists, so chain names can be ready for
        // the first search.
        loadConfiguration();
        // Dimensions are converted to pixels and truncated; showPlaces uses them as camera
        // padding.
        markerSideMargin = (int) getResources().getDimension(R.dimen.aa_map_markers_side_margin);
        minimizedMarkerSideMargin = (int) getResources().getDimension(R.dimen.aa_map_minimized_markers_side_margin);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (Looper.getMainLooper() == Looper.myLooper()) {
            mapFragment.getMapAsync(new MapListenerStub(this));
        } else {
            throw new IllegalStateException("getMapAsync must be called on the main thread.");
        }
        String mainTitle = getResources().getString(R.string.aa_map_view_title);
        setupHeader(mainTitle);

        EditText sv = findViewById(R.id.map_search_text);
        // The Enter key in the search field goes to EnterKeyListener with code 0.
        sv.setOnKeyListener(new EnterKeyListener(this, 0));
        setupSpinner();
        View searchButton = findViewById(R.id.search_locations_button);
        // The search button and the list button share MapClickListener, told apart by codes 0 and
        // 1.
        searchButton.setOnClickListener(new MapClickListener(this, 0));
        View listViewButton = findViewById(R.id.show_map_list_view_button);
        listViewButton.setOnClickListener(new MapClickListener(this, 1));
    }

    /**
     * toastsEnabled is set whatever the result. Each location permission in the result repeats the
     * check, so a request for both permissions runs it twice. A value of 0 from the check means
     * the permission is granted.
     */
    @Override
    public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        issuingApplication.toastsEnabled = true;
        for (String perm : permissions) {
            if (perm.equals(Manifest.permission.ACCESS_FINE_LOCATION) || perm.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                if (!(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                    showToast(getResources().getString(R.string.aa_check_your_position_settings));
                } else {
                    // Needs googleMap to be set by the time the permission result arrives.
                    googleMap.setMyLocationEnabled(true);
                }
            }
        }
    }

    @Override
    public final void executePendingRequest(int requestCode, final String body, final String deviceId, final String sessionId) {
        // While another activity is on top, restartPending is set and the base class handles the
        // request.
        if (!isTopActivity()) {
            restartPending = true;
            super.executePendingRequest(requestCode, body, deviceId, sessionId);
        } else {
            switch (EnumCodes.ordinal(requestCode)) {
                case 17: {
                    // Both retries go through loaders that do nothing if their cache is already
                    // filled.
                    loadIcons();
                    break;
                }
                case 18: {
                    loadConfiguration();
                    break;
                }
                default: {
                    super.executePendingRequest(requestCode, body, deviceId, sessionId);
                }
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // An open information box is closed first, one per press, since findViewById returns only
        // the first box it finds.
        if ((findViewById(R.id.map_information_main) != null)) {
            ViewGroup container = (FrameLayout) findViewById(R.id.map_information_main).getParent();
            container.removeView(findViewById(R.id.map_information_main));
        } else {
            if (findViewById(R.id.map_list_view) != null && findViewById(R.id.map_list_view).getVisibility() == View.VISIBLE) {
                // Then an open list is closed, with a refresh, before the default back action
                // runs.
                hideListView(true);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public final void onPause() {
        // Cancels the running places and icon requests so their results do not arrive while the
        // activity is paused; configTask keeps running.
        if (placesTask != null) {
            placesTask.cancel(true);
            placesTask = null;
        }
        if (iconsTask != null) {
            iconsTask.cancel(true);
            iconsTask = null;
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        // Hides the keyboard before the base resume runs.
        hideSoftKeyboard(findViewById(R.id.map_layout));
        super.onResume();
    }

}
