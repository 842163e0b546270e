/*
 * Holds the REST path templates and a single OkHttpClient shared by all callers, and resolves
 * paths against BASE_URL. Each template is a String.format pattern. Callers fill one with an id, a
 * token or a query, then pass the result to buildGetRequest or getFullURL, and run the request
 * through getClient(). The first group carries the token as a query parameter. The second group
 * has no token placeholder at all.
 */
package br.com.alvavia.rest;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.net.MalformedURLException;
import java.net.URL;

public final class AlvaViaClient {

    /**
     * Public and non-final, and set only in the static block; it stays null if that URL fails to
     * parse.
     */
    public static URL BASE_URL;

    // API paths
    public final static String URI_GET_GIRL = "/girls/%d.json?token=%s";
    public final static String URI_GET_GIRL_LOCATIONS = "/geo/index.json?token=%s";
    public final static String URI_GET_GIRL_LIKES = "/girls/%d/likes.json?token=%s";
    public final static String URI_GET_GIRL_PHOTOS = "/girls/%d/photos.json?token=%s";
    public final static String URI_GET_USER_FLAGS = "/users/%d/flags.json?token=%s";
    public final static String URI_GET_USER_LIKES = "/users/%d/likes.json?token=%s";
    public final static String URI_GET_LATEST_POSTS = "/camera_roll/index.json?token=%s";
    /**
     * The query is inserted exactly as given, so the caller must URL-encode it before formatting.
     */
    public final static String URI_SEARCH_GIRLS = "/search/results.json?q=%s&token=%s";
    public final static String URI_DELETE_ACCOUNT = "/users/%d.json?token=%s";
    public final static String URI_DELETE_PHOTO = "/photos/%d.json?token=%s";

    /**
     * From here on the templates take at most an id and contain no token placeholder.
     */
    public final static String URI_FLAG_PHOTO = "/photos/%d/flag.json";
    public final static String URI_LIKE_PHOTO = "/photos/%d/like.json";
    public final static String URI_UNLIKE_PHOTO = "/photos/%d/unlike.json";
    public final static String URI_LIKE_GIRL = "/girls/%d/like.json";
    public final static String URI_UNLIKE_GIRL = "/girls/%d/unlike.json";
    public final static String URI_CHECK_IN = "/geo/check_in.json";
    public final static String URI_EDIT_ACCOUNT = "/users/%d/edit_account.json";
    public final static String URI_SIGN_UP = "/auth/sign_up.json";
    public final static String URI_SIGN_IN = "/auth/sign_in.json";
    public final static String URI_SEND_PHOTO = "/photos.json";
    public final static String URI_SEND_FEEDBACK = "/feedback.json";

    // Client ID
    public final static String APP_CLIENT_ID = "YOUR_APP_CLIENT_ID";

    private static OkHttpClient sClient;

    private AlvaViaClient() {}

    static {
        // Created once at class load, so every request shares this client's connection pool and
        // settings.
        sClient = new OkHttpClient();
        try {
            BASE_URL = new URL("https://service.example");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public static OkHttpClient getClient() {
        return sClient;
    }

    public static Request buildGetRequest(final String uri) {
        return new Request.Builder().url(getFullURL(uri)).build();
    }

    public static URL getFullURL(final String uri) {
        URL url = null;
        try {
            url = new URL(BASE_URL, uri);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

}
