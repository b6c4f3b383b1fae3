/*
 * Retrofit calls that fetch a file or a version document from a URL given per call, returning raw
 * bodies.
 */
package it.obridex.ROJPCSW1.core.updates;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface UpdateServerService {
    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);

    @GET
    Call<ResponseBody> getVersion(@Url String versionUrl);
}
