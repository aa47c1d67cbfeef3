package com.garneren.pasajero.usuario.Remote;

import com.garneren.pasajero.usuario.Model.DataMessage;
import com.garneren.pasajero.usuario.Model.FCMResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Retrofit client for the "fcm/send" endpoint; the DataMessage is sent as the JSON body.
 */
public interface IFCMService {

    @Headers({
            "Content-Type:application/json",
            "Authorization:key=YOUR_FCM_SERVER_KEY"
    })

    @POST("fcm/send")
    Call<FCMResponse> sendMessage(@Body DataMessage body);

}
