/*
 * Fetches a raw response body as text from a full URL.
 */
package com.garneren.pasajero.usuario.Remote;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface IGoogleAPI {
    @GET
    Call<String> getPath(@Url String url);
}
