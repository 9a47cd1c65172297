/*
 * Retrofit declaration of one GET call; the guide's numeric id fills the path, and the body is
 * read as a list of GBPermission.
 */
package com.sydato.permissions;

import com.sydato.models.GBPermission;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/** The backend's roles: what the signed-in user may do in a guide beyond attending it. */
public interface PermissionsApi {

    @GET("/api/guides/{guideId}/permissions/")
    Call<List<GBPermission>> getPermissions(@Path("guideId") int guideId);
}
