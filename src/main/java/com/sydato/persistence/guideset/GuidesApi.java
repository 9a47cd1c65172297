/*
 * Retrofit interface for a guide's current version number and its full document. The getVersion
 * body is bound to GuideVersion, while download leaves the body raw.
 */
package com.sydato.persistence.guideset;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/** The backend's guides: a guide's current version, and its document to download. */
public interface GuidesApi {

    class GuideVersion {
        public int version;
    }

    /**
     * The paths have no leading slash, so Retrofit resolves them relative to the base URL's path.
     */
    @GET("api/guides/{id}/version/")
    Call<GuideVersion> getVersion(@Path("id") int guideId);

    /** The guide's document, as {@link GuideSet#install} takes it. */
    @GET("api/guides/{id}/download/")
    Call<ResponseBody> download(@Path("id") int guideId);
}
