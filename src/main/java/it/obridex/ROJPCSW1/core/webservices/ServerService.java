/*
 * Retrofit endpoints resolved against the client's base URL. One POST sends a caller-built body,
 * and three GETs return raw page bodies for the caller to parse.
 */
package it.obridex.ROJPCSW1.core.webservices;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface ServerService {
    @POST("No_content")
    Call<ResponseBody> sendParam(@Body RequestBody body);

    @GET("param.html")
    Call<ResponseBody> getParams();

    @GET("swver.html")
    Call<ResponseBody> getSoftwareVersion();

    @GET("PCSInfo.html")
    Call<ResponseBody> getPcsInformation();
}
