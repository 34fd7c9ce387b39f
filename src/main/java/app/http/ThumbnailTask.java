package app.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import fi.obroren.issuing.IssuingMapActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.util.PreferenceStore;

/**
 * Task to load thumbnails from the server for the places shown in map.
 * <p>
 * The image at imageUrl is scaled to size x size and stored in the
 * thumbnails of the map activity under imageKey.
 */
public final class ThumbnailTask extends RequestTask {
	public String imageKey;
	public String imageUrl;
	public int size;
	public IssuingMapActivity mapActivity;

	@Override
	public final ApiResult doInBackground(String... params) {
		// Load thumbnail here
		String serverUrl = application.getServerUrl();
		URL url;
		Bitmap loaded = null;
		HttpURLConnection con = null;

		try {
			//Create a new HttpURLConnection

			//Setup connection
			url = new URL(serverUrl + PreferenceStore.encodePath(this.imageUrl));
			con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.connect();
			//Get connection

			InputStream i = con.getInputStream();
			loaded = BitmapFactory.decodeStream(i);
			// The image is scaled to a size-by-size square whatever its aspect ratio. A size of
			// zero or less, or an image that cannot be decoded, throws here, and the thumbnail is
			// left out.
			loaded = Bitmap.createScaledBitmap(loaded, size, size, false);
			con.disconnect();
			((IssuingMapActivity) listener).iconBitmaps.put(imageKey, loaded);

		} catch (Exception ex) {
			// the thumbnail is left out
			if (con != null) {
				con.disconnect();
			}
		}

		// Nothing is returned. The only output is the entry put into the thumbnails map.
		return null;
	}

	@Override
	public final void deliverResult(ApiResult result) {
		return;
	}

	@Override
	public final void onPostExecute(ApiResult object) {
	}
}
