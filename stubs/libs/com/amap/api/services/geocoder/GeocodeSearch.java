// Stand-in for AMap search (com.amap.api.services.geocoder.GeocodeSearch): asks the geocoding web service (restapi host) off the main thread.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {

    static final String GEOCODE_URL = "http://restapi.amap.example/v3/geocode/geo";
    static final int CODE_SUCCESS = 1000;
    static final int CODE_CONNECTION_ERROR = 1806;
    static final int CODE_PARSE_ERROR = 1903;

    public interface OnGeocodeSearchListener {

        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    // the service's answer: {"code":1000,"data":[{"latitude":..,"longitude":..,"formatAddress":".."}]}
    static class Reply {
        int code;
        List<Place> data;
    }

    static class Place {
        double latitude;
        double longitude;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    /**
     * This stub ignores the context, whereas the AMap class uses it, for example to read the app's
     * API key from the manifest.
     */
    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationNameAsyn(final GeocodeQuery query) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                GeocodeResult result = null;
                try {
                    Reply reply = ask(query);
                    code = reply == null ? CODE_PARSE_ERROR : reply.code;
                    if (code == CODE_SUCCESS) {
                        List<GeocodeAddress> addresses = new ArrayList<>();
                        if (reply.data != null) {
                            for (Place place : reply.data) {
                                addresses.add(new GeocodeAddress(new LatLonPoint(place.latitude, place.longitude)));
                            }
                        }
                        result = new GeocodeResult(addresses);
                    }
                } catch (IOException e) {
                    code = CODE_CONNECTION_ERROR;
                } catch (JsonParseException e) {
                    code = CODE_PARSE_ERROR;
                }
                final int rCode = code;
                final GeocodeResult answer = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onGeocodeSearched(answer, rCode);
                        }
                    }
                });
            }
        }).start();
    }

    private static Reply ask(GeocodeQuery query) throws IOException {
        String address = query.getLocationName() == null ? "" : query.getLocationName();
        String city = query.getCity() == null ? "" : query.getCity();
        URL url = new URL(GEOCODE_URL + "?address=" + URLEncoder.encode(address, "UTF-8")
                + "&city=" + URLEncoder.encode(city, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
            in.close();
            return new Gson().fromJson(body.toString("UTF-8"), Reply.class);
        } finally {
            connection.disconnect();
        }
    }
}
