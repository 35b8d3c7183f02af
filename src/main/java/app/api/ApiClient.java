/*
 * Wraps one shared OkHttpClient for asynchronous GET requests to the app's backend and to
 * caller-supplied URLs. Every fetch method makes sure the static client exists, builds a GET
 * request and enqueues it. It reports back through ResultCallback: transport failures and any
 * exception while reading or decoding the body go to onError, and otherwise the body passed
 * through AppInfo.decode goes to onSuccess. Callbacks run on OkHttp's dispatcher thread, not the
 * Android main thread, so callers must post UI work themselves. pingUrl checks only the status
 * code, and reportStats discards the outcome.
 */
package app.api;

import android.content.Context;
import android.util.Log;

import app.util2.AppInfo;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class ApiClient {

	/**
	 * Shared by every request method; it is created lazily by getHttpClient, or with default
	 * settings by fetchUrlEncoded if that method runs first.
	 */
	public static OkHttpClient httpClient;

	public static OkHttpClient getHttpClient() {
		if (httpClient == null) {
			synchronized (ApiClient.class) {
				if (httpClient == null) {
					// Double-checked locking, so concurrent first callers build only one client;
					// the 2000 ms limit covers connecting only, and reads and writes keep OkHttp's
					// defaults.
					httpClient = new OkHttpClient.Builder().connectTimeout(2000, TimeUnit.MILLISECONDS).build();
				}
			}
		}
		return httpClient;
	}


	/**
	 * Requests the app content with the common query parameters appended; exceptions from building
	 * the URL or request propagate to the caller, unlike in the methods that catch
	 * NoClassDefFoundError.
	 */
	public static void fetchAppContent(Context ctx, ResultCallback callback) throws Exception {
		if (httpClient == null) {
			getHttpClient();
		}
		String url = "http://mus1.musicapi.example/Publicapi/getAppContent?" + CommonParams.buildQueryString(ctx);
		Log.e("url", url);
		// The tag is stored on the Request and can be read back through the Call's
		// request().tag().
		Request request = new Request.Builder().url(url).get().tag("AppAllData_NetWork").build();
		httpClient.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				if (callback != null) {
					callback.onError();
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					// Runs for any HTTP status, so an error page body is also decoded and, if
					// decoding succeeds, delivered to onSuccess.
					String result = AppInfo.decode(response.body().string());
					if (callback != null) {
						callback.onSuccess(result);
					}
				} catch (Exception e) {
					// An exception thrown inside onSuccess also lands in this catch, so a callback
					// that fails then receives onError as well.
					if (callback != null) {
						callback.onError();
					}
					e.printStackTrace();
				}
			}

		});
	}


	/**
	 * Same flow for a caller-supplied URL, with no common parameters appended.
	 */
	public static void fetchUrl(final String url, final ResultCallback callback) {
		try {
			if (httpClient == null) {
				httpClient = getHttpClient();
			}
			Request request = new Request.Builder().url(url).get().build();
			httpClient.newCall(request).enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					if (callback != null) {
						callback.onError();
					}
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					try {
						String result = AppInfo.decode(response.body().string());
						if (callback != null) {
							callback.onSuccess(result);
						}
					} catch (Exception e) {
						if (callback != null) {
							callback.onError();
						}
						e.printStackTrace();
					}
				}
			});
		} catch (NoClassDefFoundError e) {
			// If OkHttp classes cannot be loaded, the error is only printed and the callback is
			// never invoked.
			e.printStackTrace();
		}
	}


	public static void fetchSongSheet(Context c, final String id, int page, int limit, final ResultCallback callback) {
		// id, limit and page are inserted as given, without URL encoding; for id 42, page 1 and
		// limit 20 the query begins id=42&pageSize=20&page=1&.
		final String url = "http://mus1.musicapi.example/Publicapi/getSongSheetData?id=" + id + "&pageSize=" + limit
				+ "&page=" + page + "&" + CommonParams.buildQueryString(c);
		try {
			if (httpClient == null) {
				httpClient = getHttpClient();
			}
			Request request = new Request.Builder().url(url).get().build();
			httpClient.newCall(request).enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					if (callback != null) {
						callback.onError();
					}
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					try {
						String result = AppInfo.decode(response.body().string());
						if (callback != null) {
							callback.onSuccess(result);
						}
					} catch (Exception e) {
						if (callback != null) {
							callback.onError();
						}
						e.printStackTrace();
					}
				}
			});
		} catch (NoClassDefFoundError e) {
			e.printStackTrace();
		}
	}


	/**
	 * Behaves like fetchUrl for a caller-supplied URL.
	 */
	public static void fetchUrlWithErrorCallback(String url, final ResultCallback callback) {
		try {
			if (httpClient == null) {
				ApiClient.getHttpClient();
			}
			Request request = new Request.Builder().url(url).get().build();
			httpClient.newCall(request).enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					if (callback != null) {
						callback.onError();
					}
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					try {
						String result = AppInfo.decode(response.body().string());
						if (callback != null) {
							callback.onSuccess(result);
						}
					} catch (Exception e) {
						if (callback != null) {
							callback.onError();
						}
						e.printStackTrace();
					}
				}
			});
		} catch (NoClassDefFoundError e) {
			e.printStackTrace();
		}
	}


	public static void searchSongs(String url, final ResultCallback callback) {
		try {
			if (httpClient == null) {
				httpClient = getHttpClient();
			}
			Request request = new Request.Builder().url(url).get().build();
			httpClient.newCall(request).enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					if (callback != null) {
						callback.onError();
					}
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					try {
						String body = response.body().string();
						// The raw, undecoded body is logged at error level before decoding; unlike
						// the other methods, the catch below prints no stack trace.
						Log.e("search_error", body);
						String result = AppInfo.decode(body);
						if (callback != null) {
							callback.onSuccess(result);
						}
					} catch (Exception e) {
						if (callback != null) {
							callback.onError();
						}
					}
				}
			});
		} catch (NoClassDefFoundError e) {
			e.printStackTrace();
		}
	}


	public static void fetchUrlEncoded(String url, final ResultCallback callback) {
		if (httpClient == null) {
			// Builds a client with OkHttp defaults, without the 2000 ms connect timeout, and
			// stores it in the shared field, so every later request reuses it.
			httpClient = new OkHttpClient();
		}
		// Only spaces are escaped: "my song" becomes "my%20song", and other reserved characters
		// pass through unchanged.
		url = url.replace(" ", "%20");
		Request request = new Request.Builder().url(url).get().build();
		httpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				if (callback != null) {
					callback.onError();
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					String result = AppInfo.decode(response.body().string());
					if (callback != null) {
						callback.onSuccess(result);
					}
				} catch (Exception e) {
					if (callback != null) {
						callback.onError();
					}
					e.printStackTrace();
				}
			}
		});
	}

	public static void fetchSwitches(Context c, final ResultCallback callback) throws Exception {
		if (httpClient == null) {
			getHttpClient();
		}
		String url = "http://mus1.musicapi.example/Publicapi/getSwitcs?" + CommonParams.buildQueryString(c);
		Log.e("url", "Swith:" + url);
		Request request = new Request.Builder().url(url).get().build();
		httpClient.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				if (callback != null) {
					callback.onError();
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					// A body that decodes but is not a JSON object makes the JSONObject
					// constructor throw JSONException, which routes to onError instead of
					// onSuccess.
					String result = AppInfo.decode(response.body().string());
					// Validates that the decoded result is a JSON object
					new JSONObject(result);
					Log.e("url", "Swithresult:" + result);
					if (callback != null) {
						callback.onSuccess(result);
					}
				} catch (Exception e) {
					if (callback != null) {
						callback.onError();
					}
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Fire-and-forget: both callbacks are empty, so neither a failure nor the response reaches the
	 * caller.
	 */
	public static void reportStats(Context c) throws Exception {
		if (httpClient == null) {
			getHttpClient();
		}
		String url = "http://stats.statsserver.example:8080?appid=YOUR_APP_ID?" + CommonParams.buildQueryString(c);
		Request request = new Request.Builder().url(url).get().build();
		httpClient.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {

			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
			}
		});
	}

	public static void pingUrl(String url, final ResultCallback callback) throws Exception {
		if (httpClient == null) {
			getHttpClient();
		}
		Request request = new Request.Builder().url(url).get().build();
		httpClient.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				if (callback != null) {
					callback.onError();
				}
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// isSuccessful is true for codes 200 to 299; the body is never read, and onSuccess
				// receives null.
				if (response.isSuccessful()) {
					if (callback != null) {
						callback.onSuccess(null);
					}
				} else {
					if (callback != null) {
						callback.onError();
					}
				}
			}
		});
	}


	/**
	 * Implemented by callers; both methods run on OkHttp's background thread, and onSuccess gets
	 * the decoded body, or null when called from pingUrl.
	 */
	public static interface ResultCallback {
		void onSuccess(String result);

		void onError();
	}

}
