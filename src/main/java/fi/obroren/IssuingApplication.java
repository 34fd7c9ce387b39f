/*
 * Holds process-wide state for the app: session token and ticket, the card array, several flags, a
 * cache of decoded bitmaps and a pending-request list. It also picks the server environment.
 * getEnvironment works out an environment code from the package name or a stored preference.
 * getProtocol and getServerUrl switch on EnumCodes.ordinal of that code to choose string
 * resources, and getIssuingUrl appends a path to the chosen server URL. The accessors for cards,
 * ticket, token, cache and pending list are synchronized on the application instance, although the
 * fields themselves are also public.
 */
package fi.obroren;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.fragment.app.EnumCodes;

import fi.obroren.model.Card;
import fi.sbusiness.mobiili.release.R;

import java.util.LinkedList;

import androidx.collection.ArrayMap;

import app.util.PreferenceStore;

public class IssuingApplication extends Application	{
	public String  		token;
	public String		ticket;
	public Card[] 		cards;
	public boolean      sessionStarted;
	public boolean      pushRegistered;
	public boolean      welcomeCoverShown;
	public boolean      pinVerified;
	public boolean      toastsEnabled;
	public boolean      deprecated;
	public int			lastPushId;

	/**
	 * Decoded bitmaps keyed by the id given to cacheBitmap; nothing here removes entries, so a
	 * bitmap stays for the life of the process.
	 */
	public final ArrayMap<String, Bitmap> bitmapCache;

	/**
	 * Raw list handed out by getPendingRequests; its element type is not fixed by the declaration.
	 */
	public final LinkedList pendingRequests;

	/**
	 * Defaults: toasts on, all other flags false, token and ticket empty, and cards null until
	 * setCards is called.
	 */
	public IssuingApplication()	{
		super();
		sessionStarted = false;
		pushRegistered = false;
		welcomeCoverShown = false;
		pinVerified = false;
		toastsEnabled = true;

		token = "";
		ticket = "";
		cards = null;
		bitmapCache = new ArrayMap<>();
		pendingRequests = new LinkedList();
		lastPushId = 0;
	}

	@Override
	public final void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}

	/**
	 * The release package always gives 1 and rewrites the preference to "Production". Any other
	 * package walks EnumCodes.values(3) and returns the first code whose environmentName equals
	 * the stored string. If nothing matches, the result stays 1.
	 */
	public final int getEnvironment() {
		int environment = 1;

		if (getPackageName().equals(getResources().getString(R.string.aa_release_package_name))) {
			environment = 1;
			PreferenceStore.putString(this, "production_or_demo", "Production");
		}
		else {
			try	{
				String envStr = PreferenceStore.getString(this, "production_or_demo");
				String envStrName;

				for (int env: EnumCodes.values(3)) {
					envStrName = androidx.activity.result.EnumNames.environmentName(env);

					if (envStrName.equals(envStr)) {
						environment = env;
						break;
					}
				}
			}
			catch (Exception e)	{
				// Any exception during the lookup falls back to 1 and rewrites the stored
				// preference, so the next call finds a known value.
				environment = 1;
				PreferenceStore.putString(this, "production_or_demo", "Production");
			}
		}

		return environment;
	}

	public final String getProtocol() {
		String protocol;
		int environment = getEnvironment();

		// getEnvironment is re-read on every call, so a changed preference takes effect on the
		// next call without restarting.
		switch (EnumCodes.ordinal(environment)) {
			case 0:
				protocol = this.getString(R.string.aa_https);
				break;

			case 1:
				protocol = this.getString(R.string.aa_http);	// always use http for demo
				break;

			case 2:
				protocol = this.getString(R.string.aa_https);
				break;

			default:
				protocol = this.getString(R.string.aa_https);
				break;
		}

		return protocol;
	}

	/**
	 * Ordinal 0 gives the production URL, 1 the demo URL, 2 the QA URL, and any other ordinal
	 * falls back to production.
	 */
	public final String getServerUrl() {
		String serverUrl;
		int environment = getEnvironment();

		switch (EnumCodes.ordinal(environment)) {
			case 0:
				serverUrl = this.getString(R.string.aa_production_server_url);
				break;

			case 1:
				serverUrl = this.getString(R.string.aa_demo_server_url);
				break;

			case 2:
				serverUrl = this.getString(R.string.aa_qa_server_url);
				break;

			default:
				serverUrl = this.getString(R.string.aa_production_server_url);
				break;
		}

		return serverUrl;
	}

	public final String getIssuingUrl() {
		return this.getServerUrl() + this.getString(R.string.aa_issuing_url);
	}

	public final synchronized LinkedList getPendingRequests() {
		return pendingRequests;
	}

	/**
	 * Returns null when nothing has been cached under this id.
	 */
	public final synchronized Bitmap getCachedBitmap(String downloadId) {
		return bitmapCache.getOrDefault(downloadId, null);
	}

	/**
	 * Decodes the whole buffer and stores the result under downloadId, replacing any earlier entry
	 * for the same id. If decoding fails, BitmapFactory gives null, and that null is cached and
	 * returned.
	 */
	public final synchronized Bitmap cacheBitmap(String downloadId, byte[] bitmapBuffer) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapBuffer, 0, bitmapBuffer.length);
		bitmapCache.put(downloadId, bitmap);
		return bitmap;
	}

	public final synchronized Card[] getCards() {
		return cards;
	}

	public final synchronized void setCards(Card[] cards) {
		this.cards = cards;
	}

	public final synchronized void setTicket(String ticket) {
		this.ticket = ticket;
	}

	/**
	 * Strips every double quote before storing, so a quoted value such as "abc" is stored and
	 * returned as abc; a null token throws NullPointerException.
	 */
	public final synchronized String setToken(String token) {
		token = token.replace("\"", "");
		this.token = token;
		return token;
	}
}
