package com.garneren.pasajero.usuario.Common;

import android.os.Handler;
import android.os.Looper;

import com.garneren.pasajero.usuario.Model.DataMessage;
import com.garneren.pasajero.usuario.Model.FCMResponse;
import com.garneren.pasajero.usuario.Remote.IFCMService;
import com.garneren.pasajero.usuario.Remote.IGoogleAPI;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Executor;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The passenger side's shared state and its clients for pushes and routes. The two addresses are
 * the app's settings for both sides: pushes go to fcmURL + "fcm/send"; Google's Directions URLs,
 * which the screens write out in full, are sent to googleAPIUrl with the same path and query.
 */
public class Common {
    public static String fcmURL = "http://127.0.0.1:8765/";
    public static String googleAPIUrl = "http://127.0.0.1:8766/";

    /** Currency symbol shown before prices, from the app settings. */
    public static String moneda = "";
    public static boolean isDriverFound = false;
    /** Ids of the available drivers found for the current request. */
    public static ArrayList<String> arrayList = new ArrayList<>();
    /** Payment method chosen for the request; cash until the passenger picks another. */
    public static String Envia_metodo = "Efectivo";
    public static double valor_agregado = 0;
    public static double km_viaje_gratis;
    /** "libre", or "ocupado" once the passenger has taken an offer. */
    public static String estado_pasajero = "libre";

    private static final OkHttpClient google = new OkHttpClient.Builder().addInterceptor(chain -> {
        HttpUrl url = chain.request().url();
        if (url.host().equals("maps.googleapis.com")) {
            HttpUrl to = HttpUrl.parse(googleAPIUrl);
            url = url.newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build();
        }
        return chain.proceed(chain.request().newBuilder().url(url).build());
    }).build();

    /** Answers are handed to the main thread, as Retrofit does on a phone. */
    private static final Executor main = command -> new Handler(Looper.getMainLooper()).post(command);

    public static IFCMService getFCMService() {
        return fcm().create(IFCMService.class);
    }

    /** Sends a data message to one device token through the push service; the driver's side uses it too. */
    public static void notificar(String token, Map<String, String> content) {
        getFCMService().sendMessage(new DataMessage(token, content)).enqueue(new Callback<FCMResponse>() {
            @Override
            public void onResponse(Call<FCMResponse> call, Response<FCMResponse> response) {
            }

            @Override
            public void onFailure(Call<FCMResponse> call, Throwable t) {
            }
        });
    }

    public static IGoogleAPI getGoogleService() {
        return google().create(IGoogleAPI.class);
    }

    /** Retrofit on fcmURL with JSON bodies; the driver's side uses it too. */
    public static Retrofit fcm() {
        return new Retrofit.Builder().baseUrl(fcmURL).callbackExecutor(main).addConverterFactory(GsonConverterFactory.create()).build();
    }

    /** Retrofit whose calls give the raw text of the answer; the driver's side uses it too. */
    public static Retrofit google() {
        return new Retrofit.Builder().baseUrl(googleAPIUrl).client(google).callbackExecutor(main)
                .addConverterFactory(ScalarsConverterFactory.create()).build();
    }
}
