/*
 * Drives the service-point map screen against the stub places API, with location permission
 * granted and a simulated GPS fix in Helsinki. openMap clears the screen's static googleMap and
 * placesList and builds the activity. It then waits until the chain spinner has three entries, the
 * camera is on the user, places have arrived and the spinner is hidden. Each test compares the
 * shown places with what the stub data says lies inside the visible region. Markers are checked
 * through the cluster renderer, so places hidden in clusters still count. closeMap tears the
 * screen down and restarts the stub server, which one test stops.
 */
package map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Steps.text;
import static support.Steps.toast;
import static support.Steps.waitFor;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fi.obroren.IssuingApplication;
import fi.obroren.issuing.IssuingMapActivity;
import fi.obroren.issuing.IssuingSpinner;
import fi.sbusiness.mobiili.release.R;

import app.base.ClusterItemRenderer;
import app.base.ServicePoint;

import com.google.maps.android.clustering.Cluster;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.StubServer;
import support.Steps;

/** The service-point map against the stub places API, with the user in Helsinki. */
@RunWith(RobolectricTestRunner.class)
public class IssuingMapActivityTest {

    /**
     * The simulated user position; the list test measures its distances from the same point.
     */
    private static final double USER_LAT = 60.1699;
    private static final double USER_LNG = 24.9384;

    private ActivityController<IssuingMapActivity> controller;
    private IssuingMapActivity map;

    @Before
    public void openMap() {
        IssuingApplication app = Steps.stub();
        app.setToken(StubServer.login("matti"));
        // toastsEnabled is switched on so that the screen's messages can be read back through
        // Steps.toast.
        app.toastsEnabled = true;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled and given a fix before the activity is built, so a position is
        // already there when the screen asks for one.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(USER_LAT);
        here.setLongitude(USER_LNG);
        shadowOf(locations).simulateLocation(here);
        // googleMap and placesList are static, so values left by an earlier test are cleared;
        // otherwise the wait below could pass on old state.
        IssuingMapActivity.googleMap = null;
        IssuingMapActivity.placesList = new ArrayList<>();
        controller = Robolectric.buildActivity(IssuingMapActivity.class).setup();
        // The wait needs all four conditions together: spinner entries, a ready map centred on the
        // user, some places and no running request.
        map = controller.get();
        // The chain spinner fills from map/configuration and its first chain ("Kaikki") searches at once.
        waitFor(() -> ((IssuingSpinner) map.findViewById(R.id.map_spinner_box)).getCount() == 3
                && IssuingMapActivity.googleMap != null
                && new LatLng(USER_LAT, USER_LNG).equals(IssuingMapActivity.googleMap.getCameraPosition().target)
                && !IssuingMapActivity.placesList.isEmpty() && !spinning());
    }

    @After
    public void closeMap() {
        // The screen is destroyed first; StubServer.start then brings the server back for the next
        // test, since the network test stops it.
        controller.pause().stop().destroy();
        StubServer.start();
    }

    @Test
    public void nameSearchAndChainShowTheMatchingPlacesInsideTheVisibleArea() {
        // The icons of map/icons and the chains' default icons are downloaded.
        waitFor(() -> map.iconBitmaps.keySet().containsAll(java.util.Arrays.asList("TUULI", "KULMA", "VIRE", "Kaikki", "Tuuli")));
        ((EditText) map.findViewById(R.id.map_search_text)).setText("vire");
        // The search must match names case-insensitively and only inside the visible area.
        // expected filters the seeded places the same way, and also asserts that some match lies
        // outside, so the area limit is really exercised.
        map.findViewById(R.id.search_locations_button).performClick();
        assertEquals(expected(p -> str(p, "name").toLowerCase(Locale.ROOT).contains("vire")), shownPlaces());

        ((IssuingSpinner) map.findViewById(R.id.map_spinner_box)).setSelection(2);
        // Choosing the third spinner entry writes its name into the search field, and the places
        // shown then cover both the KULMA and VIRE chain ids.
        assertEquals("Kulma ja Vire", ((EditText) map.findViewById(R.id.map_search_text)).getText().toString());
        List<String> chain = expected(p -> chainOf(p).equals("KULMA") || chainOf(p).equals("VIRE"));
        // At least two matches are needed for a cluster to be possible; fewer markers than places
        // below then proves that some were clustered.
        assertTrue(chain.size() >= 2);
        assertEquals(chain, shownPlaces());
        // Each place is on the map, alone or in a cluster of two or more. The markers of the "vire"
        // search stay until the renderer has drawn this search's own, so wait for those.
        waitFor(this::markersShowThePlaces);
        assertTrue(IssuingMapActivity.googleMap.markers.size() < chain.size());

        // Dragging the map to Lapland searches the new area.
        IssuingMapActivity.googleMap.onCameraMoveStartedListener.onCameraMoveStarted(GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
        // A gesture start followed by a camera move makes the screen search the new area; the wait
        // ends once a place named Vire Utsjoki is in placesList.
        IssuingMapActivity.googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(69.0, 25.0)));
        waitFor(() -> IssuingMapActivity.placesList.stream().anyMatch(sp -> sp.name.equals("Vire Utsjoki")));
        // expected reads the visible region again, so the comparison is against the moved area
        // with the chain filter still applied.
        assertEquals(expected(p -> chainOf(p).equals("KULMA") || chainOf(p).equals("VIRE")), shownPlaces());
    }

    @Test
    public void listOrdersPlacesByDistanceAndARowOpensItsInfoBoxWithOpeningHours() {
        map.findViewById(R.id.show_map_list_view_button).performClick();
        // 10 ms later the map, shrunk above the list, fits the places.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        LinearLayout rows = map.findViewById(R.id.map_list_view_content);
        // The expected order is recomputed with Location.distanceBetween from the same user
        // position, nearest first, and compared with the rows by title.
        List<ServicePoint> byDistance = new ArrayList<>(IssuingMapActivity.placesList);
        byDistance.sort(Comparator.comparingDouble(IssuingMapActivityTest::distance));
        assertEquals(byDistance.size(), rows.getChildCount());
        for (int i = 0; i < rows.getChildCount(); i++) {
            assertEquals(byDistance.get(i).name, text(rows.getChildAt(i), R.id.location_title));
        }
        // The nearest place is shown in metres and the farthest in kilometres, so the change of
        // unit between the two is covered.
        assertTrue(text(rows.getChildAt(0), R.id.distance).endsWith(" " + map.getString(R.string.aa_meter)));
        assertTrue(text(rows.getChildAt(rows.getChildCount() - 1), R.id.distance).endsWith(" " + map.getString(R.string.aa_kilometer)));

        // A place inside a cluster has no marker of its own: its row zooms in until it has one, with
        // its chain's icon, and shows that marker's info window.
        ClusterItemRenderer renderer = (ClusterItemRenderer) map.clusterManager.getRenderer();
        // The TUULI icon must be downloaded and the markers settled before the click, so that the
        // icon compared below is the downloaded bitmap.
        waitFor(() -> map.iconBitmaps.containsKey("TUULI") && markersShowThePlaces());
        int row = 0;
        while (!byDistance.get(row).name.equals("Tuuli Tampere Lielahti")) row++;
        // Having no marker of its own proves the chosen place starts inside a cluster.
        assertNull(renderer.getMarker(byDistance.get(row)));
        rows.getChildAt(row).performClick();
        // The click zooms until the place has a marker, so the test waits for an info window; by
        // then the list must be hidden.
        waitFor(() -> IssuingMapActivity.googleMap.infoWindowMarker != null);
        assertEquals(View.GONE, map.findViewById(R.id.map_list_view).getVisibility());
        Marker marker = IssuingMapActivity.googleMap.infoWindowMarker;
        assertNotNull(marker);
        assertEquals("Tuuli Tampere Lielahti", marker.getTitle());
        // assertSame checks that the marker carries the very bitmap downloaded for the TUULI
        // chain.
        assertSame(map.iconBitmaps.get("TUULI"), marker.getIcon().bitmap);

        IssuingMapActivity.googleMap.onInfoWindowClickListener.onInfoWindowClick(marker);
        View box = map.findViewById(R.id.map_information_main);
        assertEquals("Tuuli Tampere Lielahti", text(box, R.id.map_information_title));
        String hours = text(box, R.id.map_information_opening_hours_content);
        // Each check includes the leading space and, where given, the trailing newline, so the
        // line layout of the opening hours is pinned and not only the words.
        assertTrue(hours, hours.contains(" 07:00 - 21:00\n"));
        assertTrue(hours, hours.contains(" suljettu\n"));
        assertTrue(hours, hours.contains("Poikkeus 24.12.2026-26.12.2026 "));
        assertEquals("0202222222", text(box, R.id.map_information_phone_number));
        // A tap on the number asks to call it, a long press copies it.
        box.findViewById(R.id.map_information_phone_number).performClick();
        // The call prompt is a fragment found by its PromptPhoneCall tag; it appears only after
        // the click's work has run, hence the wait.
        waitFor(() -> map.getFragmentManager().findFragmentByTag("PromptPhoneCall") != null);
        box.findViewById(R.id.map_information_phone_number).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) map.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("0202222222", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(map.getString(R.string.aa_map_copied_phone_number), toast());
        // Back closes the info box and removes its view, so findViewById then returns null.
        map.onBackPressed();
        assertEquals(null, map.findViewById(R.id.map_information_main));
    }

    @Test
    public void aSecondVisitSearchesOnceItsOwnMapIsReady() {
        // The first screen is closed; the second one's replies arrive before its map is laid out.
        controller.pause().stop().destroy();
        // Only create, start and resume are run: the activity is not made visible, so its map has
        // no layout when the chain and place replies arrive.
        controller = Robolectric.buildActivity(IssuingMapActivity.class).create().start().resume();
        map = controller.get();
        waitFor(() -> ((IssuingSpinner) map.findViewById(R.id.map_spinner_box)).getCount() == 3 && !spinning());
        // Making the screen visible lays the map out. The places must then reach the cluster
        // manager and be drawn as markers without the test starting another search.
        controller.visible();
        waitFor(() -> map.clusterManager != null && !map.clusterManager.getAlgorithm().getItems().isEmpty() && !spinning());
        waitFor(this::markersShowThePlaces);
    }

    @Test
    public void searchWithoutMatchOrNetworkSaysSo() {
        ((EditText) map.findViewById(R.id.map_search_text)).setText("Olematon asema");
        // No seeded place has this name, so the result is empty and the screen shows the
        // no-results toast.
        map.findViewById(R.id.search_locations_button).performClick();
        waitFor(() -> !spinning());
        assertEquals(map.getString(R.string.aa_no_search_results), toast());

        // With the stub server stopped the request fails, and the screen reports a network
        // problem; closeMap starts the server again.
        StubServer.stop();
        map.findViewById(R.id.search_locations_button).performClick();
        waitFor(() -> !spinning());
        assertEquals(map.getString(R.string.aa_check_your_network), toast());
    }

    @Test
    public void locationPermissionsAreAskedForWhenMissing() {
        // Permissions are denied, and the static googleMap cleared, before a new screen is built,
        // so the new screen has to ask.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        controller.pause().stop().destroy();
        IssuingMapActivity.googleMap = null;
        controller = Robolectric.buildActivity(IssuingMapActivity.class).setup();
        map = controller.get();
        waitFor(() -> shadowOf(map).getLastRequestedPermission() != null);
        String[] asked = shadowOf(map).getLastRequestedPermission().requestedPermissions;
        assertEquals(java.util.Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), java.util.Arrays.asList(asked));
        // -1 is PackageManager.PERMISSION_DENIED for both permissions; the screen then toasts the
        // position-settings message.
        map.onRequestPermissionsResult(0, asked, new int[] {-1, -1});
        assertEquals(map.getString(R.string.aa_check_your_position_settings), toast());
    }

    /** The names of the seeded places that pass the test and lie inside the visible map area. */
    private static List<String> expected(Predicate<JsonObject> test) {
        // The bounds come from the map's own projection, so expected follows every camera move.
        LatLngBounds visible = IssuingMapActivity.googleMap.getProjection().getVisibleRegion().latLngBounds;
        List<String> names = new ArrayList<>();
        int outside = 0;
        for (JsonElement e : StubServer.data().getAsJsonArray("places")) {
            JsonObject place = e.getAsJsonObject();
            if (!test.test(place)) {
                continue;
            }
            if (visible.contains(new LatLng(place.get("latitude").getAsDouble(), place.get("longitude").getAsDouble()))) {
                names.add(str(place, "name"));
            } else {
                outside++;
            }
        }
        // Without at least one matching place outside the area, a screen that ignored the visible
        // area would pass as well.
        assertTrue("some matching place lies outside the visible area", outside > 0);
        // Sorted, like shownPlaces, so that the two lists compare without depending on order.
        Collections.sort(names);
        return names;
    }

    /** The names of the places in the map's clustering once the search is done. */
    private List<String> shownPlaces() {
        // Waiting for the spinner to hide ensures the clustering holds the finished search and not
        // the one before it.
        waitFor(() -> !spinning());
        List<String> names = new ArrayList<>();
        for (ServicePoint sp : map.clusterManager.getAlgorithm().getItems()) {
            names.add(sp.name);
        }
        Collections.sort(names);
        return names;
    }

    /**
     * Whether the map's markers are the rendered ones of the current places: each marker stands for
     * a current place or a cluster of them, none is left from an earlier search, and every place has one.
     */
    private boolean markersShowThePlaces() {
        ClusterItemRenderer renderer = (ClusterItemRenderer) map.clusterManager.getRenderer();
        List<ServicePoint> places = IssuingMapActivity.placesList;
        // An identity set, because places are matched by reference against the current placesList:
        // an equal object from an earlier search must not count.
        Set<ServicePoint> shown = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Marker marker : IssuingMapActivity.googleMap.markers) {
            ServicePoint item = renderer.getClusterItem(marker);
            Cluster<ServicePoint> cluster = renderer.getCluster(marker);
            // A marker maps either to one item or to a cluster. One that maps to neither, or to
            // places outside placesList, is left from an earlier render, and the check fails.
            Collection<ServicePoint> items = item != null ? List.of(item) : cluster != null ? cluster.getItems() : List.of();
            if (items.isEmpty()) {
                return false;
            }
            for (ServicePoint sp : items) {
                if (places.stream().noneMatch(p -> p == sp)) {
                    return false;
                }
            }
            shown.addAll(items);
        }
        // Every current place must be covered by some marker, and an empty places list never
        // counts as shown.
        return !places.isEmpty() && shown.size() == places.size();
    }

    private static String chainOf(JsonObject place) {
        // Reads metaData.chain.id of a stub place; a missing level makes getAsJsonObject return
        // null and the call throw.
        return place.getAsJsonObject("metaData").getAsJsonObject("chain").get("id").getAsString();
    }

    private static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    private static double distance(ServicePoint sp) {
        float[] metres = new float[1];
        // distanceBetween writes the distance in metres into the first element of the array it is
        // given.
        Location.distanceBetween(USER_LAT, USER_LNG, sp.latitude, sp.longitude, metres);
        return metres[0];
    }

    private boolean spinning() {
        // The visible spinner is taken throughout these tests as a sign that a request is still
        // running.
        return map.findViewById(R.id.spinner).getVisibility() == View.VISIBLE;
    }
}
