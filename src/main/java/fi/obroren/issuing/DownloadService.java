/*
 * Runs as an IntentService that fetches the URL extra over HTTP GET, caches the bytes in the
 * application under the NAME extra and reports progress to the ResultReceiver extra. The receiver
 * gets code 0 before the fetch, then 1 with the bytes plus the ID, URL, NAME and TYPE extras on
 * success, or 2 with the exception text on failure.
 */
package fi.obroren.issuing;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import fi.obroren.IssuingApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// Helper class for downloading images
public class DownloadService extends IntentService
{

	/**
	 * Reads the whole body in 4096-byte chunks only for HTTP 200; any other status yields an empty
	 * array, not an exception.
	 */
	public static byte[] download(String url) throws IOException
	{
		URL imageUrl = new URL(url);

		HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();

		connection.setRequestMethod("GET");

		if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
		{

			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

			int count;

			byte[] buffer = new byte[4096];

			InputStream inputStream = connection.getInputStream();

			try
			{
				while ((count = inputStream.read(buffer)) > 0)
				{
					byteArrayOutputStream.write(buffer, 0, count);
				}
			}
			finally
			{
				// A failed read closes the stream too, which releases the connection.
				inputStream.close();
			}

			return byteArrayOutputStream.toByteArray();
		}

		return new byte[]{};
	}

	public DownloadService()
	{
		super(DownloadService.class.getName());
	}

	@Override
	public final void onHandleIntent(Intent intent)
	{
		ResultReceiver receiver = intent.getParcelableExtra("IssuingResultReceiver");
		String url = intent.getStringExtra("URL");
		String id = intent.getStringExtra("ID");
		String name = intent.getStringExtra("NAME");
		String type = intent.getStringExtra("TYPE");

		Bundle bundle = new Bundle();

		// With a null or empty URL the receiver hears nothing at all.
		if (!TextUtils.isEmpty(url))
		{

			receiver.send(0, Bundle.EMPTY);

			try
			{
				byte[] result = download(url);

				// An empty body sends no code after 0, so the receiver is left without a result.
				if (result != null && result.length > 0)
				{
					((IssuingApplication)getApplication()).cacheBitmap(name, result);
					bundle.putByteArray("IMAGE", result);
					bundle.putString("ID", id);
					bundle.putString("URL", url);
					bundle.putString("NAME", name);
					bundle.putString("TYPE", type);
					receiver.send(1, bundle);
				}
			}
			catch (Exception e)
			{
				bundle.putString(Intent.EXTRA_TEXT, e.toString());
				receiver.send(2, bundle);
			}
		}
	}
}
