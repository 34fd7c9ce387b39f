/*
 * Holds one service point's address, contact, opening-hours and map-marker data, and gives the
 * maps clustering library its coordinates, name and address. formatDayHours turns one
 * opening-hours JSON object into a display line.
 */
package app.base;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;

import app.util.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class ServicePoint implements ClusterItem {
		
		public String address;
		public String name;
		public String postCode;
		/**
		 * Coordinates default to 0, so a point whose coordinates are never set sits at latitude 0,
		 * longitude 0.
		 */
		public double latitude = 0;
		public double longitude = 0;
		public String postArea;
		public String phoneNumber;
		public String chainId;
		public boolean open;
		public ArrayList hours;
		public ArrayList services;
		public MarkerOptions markerOptions;
		
		public LatLng toLatLng() {
			return new LatLng(latitude, longitude);
		}

		@Override
		public LatLng getPosition() {
			return toLatLng();
		}

		@Override
		public String getTitle() {
			return name;
		}

		@Override
		public String getSnippet() {
			return address;
		}

		@Override
		public Float getZIndex() {
			return null;
		}
		
		/**
		 * Needs a "day" string. Without one, with a type other than 24H, TIMES or CLOSED, or with
		 * a TIMES entry missing start or end, the result is empty. Example: day Mon, type TIMES,
		 * start 08:00 and end 16:00 give the Monday name followed by " 08:00 - 16:00".
		 */
		public static String formatDayHours(JSONObject dayHour) {
			String day, type;
			try {
				day = dayHour.getString("day");
			} catch (JSONException je) {
				return "";
			}
			
			SimpleDateFormat sdf = new SimpleDateFormat("E", Locale.ENGLISH);
			
			// Replaces the English day abbreviation with the app's own day name
			try {
				// An English abbreviation such as Mon parses to a date on that weekday. Its
				// DAY_OF_WEEK (1 for Sunday to 7 for Saturday) then indexes weekdayNames. If
				// parsing fails, the raw day text is kept.
				Date date = sdf.parse(day);
			    Calendar cal = Calendar.getInstance();
			    cal.setTime(date);

			    day = PreferenceStore.weekdayNames[cal.get(Calendar.DAY_OF_WEEK)]; 
			} catch (Exception e) {}
			
			try {
				if (dayHour.getString("type").equals("24H")) {
					day += " 24h";
					return day;
				} else if (dayHour.getString("type").equals("TIMES")) {
					day += " " + dayHour.getString("start") + " - " + dayHour.getString("end");
					return day;
				} else if (dayHour.getString("type").equals("CLOSED")) {
					day += " suljettu";
					return day;
				}
			} catch (JSONException je) {je.toString();}
			return "";
		}

}
