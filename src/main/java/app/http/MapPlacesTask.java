/*
 * Fetches service places for the map from the server, turns each JSON place into a ServicePoint
 * and shows them as clustered markers in the map activity. doInBackground sends a GET request to
 * the path given as the first parameter. onPostExecute passes the reply to deliverResult, which
 * hides the spinner, picks a toast or the parsing path by status, calls parsePlace for each array
 * entry and then showPlaces. parsePlace appends to places, and showPlaces publishes the list
 * through the activity's static placesList and rebuilds the cluster items. mapActivity and places
 * must both be set before the task runs.
 */
package app.http;

import android.view.View;


import app.base.ServicePoint;

import com.google.android.gms.maps.GoogleMap;

import com.google.maps.android.clustering.algo.Algorithm;

import com.google.android.gms.maps.model.LatLng;

import fi.obroren.issuing.IssuingMapActivity;
import fi.sbusiness.mobiili.release.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task to load the service places for the map view from the server
 */
public final class MapPlacesTask extends RequestTask {
    /**
     * Receives the spinner, the toasts, the markers and the list view updates; deliverResult uses
     * it directly, so it must be set before the reply is delivered.
     */
    public IssuingMapActivity mapActivity;
    /**
     * Raw list that parsePlace appends one ServicePoint to per JSON entry; it must exist before
     * delivery, and nothing in this class empties it.
     */
    public ArrayList places;


    /**
     * params[0] is required, since an empty params array throws here; the path is stored on the
     * task so that sendGetRequest uses it.
     */
    @Override
    public final ApiResult doInBackground(String... params) {
        // Search places with the given path
        this.path = params[0];
        return sendGetRequest();
    }


    /**
     * The status is read from the task's own result field, while the text comes from the result
     * argument.
     */
    @Override
    public final void deliverResult(ApiResult result) {
        IssuingMapActivity act = mapActivity;
        act.hideSpinner();

        try {
            JSONArray placesJson;

            // status 3 shows no message
            switch (this.result.status) {
                case 1:
                    // An empty body counts as no hits; the break leaves the whole switch, so
                    // showPlaces is not called and the markers on the map stay as they were.
                    if (result.message.equals("")) {
                        act.showToast(
                                act.getResources().getString(
                                        R.string.aa_no_search_results));
                        break;
                    }

                    // A body that is not a JSON array throws JSONException into the catch below;
                    // because the status is 1 there, the catch shows no toast.
                    placesJson = new JSONArray(result.message);

                    for (int i = 0; i < placesJson.length(); i++) {
                        JSONObject jsonPlace = placesJson.getJSONObject(i);

                        //parse json
                        parsePlace(jsonPlace);
                    }

                    //list places fetched from web to screen
                    showPlaces();
                    break;

                case 3:
                    break;
                default:
                    act.showToast(
                            act.getResources().getString(
                                    R.string.aa_check_your_network));
            }
        } catch (JSONException ex) {
            if (this.result.status != 1
                    && this.result.status != 3) {
                act.showToast(act.getResources().getString(
						R.string.aa_check_your_network));
			}
        }
    }

    @Override
    public final void onPostExecute(ApiResult object) {
        // super.onPostExecute is not called, so the reply is handled only by this class's
        // deliverResult.
        deliverResult(object);
    }

    public final void parsePlace(JSONObject jsonPlace) {
        // Defaults are set first so that when a read below throws, the fields not yet read keep
        // empty, false, zero or empty-list values, and the place is still added at the end.
        ServicePoint place = new ServicePoint();
        place.name = "";
        place.address = "";
        place.postCode = "";
        place.postArea = "";
        place.phoneNumber = "";
        place.open = false;
        place.latitude = 0.0;
        place.longitude = 0.0;
        place.chainId = "";
        place.hours = new ArrayList<String>();
        place.services = new ArrayList<String>();

        try{
            // Reads go in this order; for example, a place without "latitude" keeps its name,
            // address, postCode and postArea, while its coordinates stay 0.0 and chainId, open,
            // hours, services and phone keep their defaults.
            place.name = jsonPlace.getString("name");
            place.address = jsonPlace.getJSONObject("metaData").getString("streetAddress");
            place.postCode = jsonPlace.getJSONObject("metaData").getString("postCode");
            place.postArea = jsonPlace.getJSONObject("metaData").getString("postArea");
            place.latitude = jsonPlace.getDouble("latitude");
            place.longitude = jsonPlace.getDouble("longitude");
            // chainId is what showPlaces passes to getMarkerIcon to pick the marker
            // icon.
            place.chainId = jsonPlace.getJSONObject("metaData").getJSONObject("chain").getString("id");
            place.open = jsonPlace.getJSONObject("placeOfBusinessOpeningTimes").getBoolean("is_open_now");

            //HOURS

            if(jsonPlace.getJSONObject("placeOfBusinessOpeningTimes").has("defaultOpeningTimes")) {
                JSONArray dayHours = jsonPlace.getJSONObject("placeOfBusinessOpeningTimes").getJSONArray("defaultOpeningTimes");
                for (int i = 0; i < dayHours.length(); i++) {
                    JSONObject dayHour = (JSONObject)dayHours.get(i);
                    String hours = ServicePoint.formatDayHours(dayHour);
                    if (!hours.equals("")) {
                        place.hours.add(hours);
                    }
                }
            }
            //EXCEPTION HOURS
            if(jsonPlace.getJSONObject("placeOfBusinessOpeningTimes").has("exceptionalOpeningTimes")) {

                JSONArray exceptionDayHours = jsonPlace.getJSONObject("placeOfBusinessOpeningTimes").getJSONArray("exceptionalOpeningTimes");

                for (int i = 0; i < exceptionDayHours.length(); i++) {

                    JSONObject exceptionDayHour = (JSONObject)exceptionDayHours.get(i);
                    // These reads and the "openingTimes" read below are outside the inner try, so
                    // a missing key ends the whole parse through the outer catch and drops the
                    // later hours, services and phone number.
                    String start = exceptionDayHour.getString("start");
                    String end = exceptionDayHour.getString("end");

                    try {
                        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        Date startDate = format.parse(start);
                        Date endDate = format.parse(end);
                        long nowTime = new Date().getTime();
                        // diff is the whole number of days from the end date's local midnight to
                        // now, truncated by integer division: an end 2 days 20 hours ago gives 2
                        // and is kept, an end 3 days 1 hour ago gives 3 and is skipped, and a
                        // future end gives zero or less and is kept.
                        int diff = (int ) ((nowTime - endDate.getTime()) / (1000 * 60 * 60 * 24));

                        // skip exceptions that ended three or more days ago
                        if (diff >= 3) {
                            continue;
                        }
                        // Both dates are printed again in dd.MM.yyyy form for display.
                        format = new SimpleDateFormat("dd.MM.yyyy");
                        start = format.format(startDate);
                        end = format.format(endDate);
                    } catch (Exception e) {
                        // skip entries with unreadable dates
                        continue;
                    }

                    // A one-day exception shows a single date; a range becomes "start-end", and
                    // that text is put after "Poikkeus " on each hours line of the exception.
                    if (!start.equals(end)) {
                        start = start + "-" + end;
                    }

                    JSONArray dayHours = exceptionDayHour.getJSONArray("openingTimes");

                    for (int j = 0; j < dayHours.length(); j++) {
                        JSONObject dayHour = (JSONObject)dayHours.get(j);
                        // Empty strings from formatDayHours are dropped here, as they are for the
                        // default hours.
                        String hours = ServicePoint.formatDayHours(dayHour);

                        if (!hours.equals("")) {
                            place.hours.add("Poikkeus " + start + " " + hours);
                        }
                    }
                }
            }
            //SERVICES

            if(jsonPlace.getJSONObject("metaData").has("extraServices")){
            JSONArray servicePoints = jsonPlace.getJSONObject("metaData").getJSONArray("extraServices");

                for (int i = 0; i < servicePoints.length(); i++) {
                    JSONObject servicePoint = (JSONObject)servicePoints.get(i);
                    // Each entry needs a nested extraService object with a name; a missing one
                    // ends the parse through the outer catch, and the services read before it are
                    // kept.
                    String extraService = servicePoint.getJSONObject("extraService").getString("name");
                    place.services.add(extraService);
                }
            }

            //PHONE NUMBER

            if(jsonPlace.getJSONObject("metaData").has("phoneNumbers")){
                JSONArray phonenumbers = jsonPlace.getJSONObject("metaData").getJSONArray("phoneNumbers");

                // Only the first phone number is used. An empty array leaves phoneNumber empty.
                if(phonenumbers.length() > 0){
                JSONObject phone = (JSONObject) phonenumbers.get(0);
                phone = phone.getJSONObject("phoneNumber");
                place.phoneNumber = phone.getString("number");
                }
            }

        } catch (JSONException ex) {
        }
        // The place is added even when parsing stopped partway, so one without coordinates gets a
        // marker at 0.0, 0.0.
        places.add(place);
    }

    /**
     * Hands the parsed places to the map activity, adds a marker item for each place
     * and refreshes the list screen and the clusters.
     */
    public final void showPlaces() {
        IssuingMapActivity act = this.mapActivity;


        // only on the first load
        if (act.firstLoad) {
            // On the first load only, the map is cleared.
            GoogleMap map = IssuingMapActivity.googleMap;

            // clear removes everything drawn on the map, and setting firstLoad to false keeps
            // later loads from clearing it again.
            map.clear();
            act.firstLoad = false;
        }

        // remove old items first
        Algorithm<ServicePoint> clusterAlgorithm;
        clusterAlgorithm = act.clusterManager.getAlgorithm();
        // Each change to the cluster algorithm is made between lock and unlock, with the unlock in
        // finally so the lock is released even when clearItems or addItem throws.
        clusterAlgorithm.lock();
        try {
            clusterAlgorithm.clearItems();
        } finally {
            clusterAlgorithm.unlock();
        }

        // The static list is taken from the activity's static placesTask, not from this task's
        // places field; the markers below and the list view both read it.
        IssuingMapActivity.placesList = IssuingMapActivity.placesTask.places;

        for (int i = 0; i < IssuingMapActivity.placesList.size(); i++) {
            ServicePoint place = (ServicePoint) IssuingMapActivity.placesList.get(i);

            if (place != null) {
                // An exception while building one marker is swallowed, so the remaining places
                // still get markers, while the failed place stays in placesList.
                try {
                    MarkerOptions marker = new MarkerOptions();
                    marker.position(new LatLng(place.latitude, place.longitude));
                    marker.title(place.name);
                    marker.icon(act.getMarkerIcon(place.chainId));
                    marker.snippet(place.address);
                    marker.anchor(0.5F, 0.5F);
                    // The marker options are kept on the place in markerOptions.
                    place.markerOptions = marker;
                    Algorithm<ServicePoint> algorithm = act.clusterManager.getAlgorithm();
                    algorithm.lock();

                    try {
                        algorithm.addItem(place);
                    } finally {
                        algorithm.unlock();
                    }
                } catch (Exception ex) {
                }
            }
        }


        // update list screen
        if (act.findViewById(R.id.map_list_view).getVisibility() == View.VISIBLE) {
            // The list screen is rebuilt only while it is visible.
            IssuingMapActivity.showListView(act, IssuingMapActivity.placesList);
        }

        // The cluster manager is then told to cluster again, so the new item set is drawn without
        // waiting for the camera to move.
        act.clusterManager.onCameraIdle();
        act.clusterManager.cluster();
    }
}
