// Stand-in for the Ping++ server SDK (com.pingplusplus.net.APIResource): the SDK's Gson.
package com.pingplusplus.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.pingplusplus.model.PingppObject;
import com.pingplusplus.serializer.DoubleTypeSerializer;

import java.lang.reflect.Type;

public abstract class APIResource {

    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Double.class, new DoubleTypeSerializer())
            .registerTypeAdapter(PingppObject.class, new JsonDeserializer<PingppObject>() {
                @Override
                public PingppObject deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                    return json.isJsonObject() ? new PingppObject(json.getAsJsonObject()) : null;
                }
            })
            .create();

    public static Gson getGson() {
        return gson;
    }
}
