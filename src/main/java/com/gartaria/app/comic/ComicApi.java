package com.gartaria.app.comic;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * The comic chapter endpoint: item_id gives a chapter's book name, title and page images.
 */
public final class ComicApi {

    /** The endpoint's address is not in the project; the stand-in server serves this host. */
    public static final String CHAPTER_URL = "https://your-comic-api.example/api/comic/chapter";

    public static final OkHttpClient CLIENT = new OkHttpClient();

    private ComicApi() {
    }

    public static HttpUrl.Builder newBaseUrlBuilder() {
        return HttpUrl.get(CHAPTER_URL).newBuilder();
    }
}
