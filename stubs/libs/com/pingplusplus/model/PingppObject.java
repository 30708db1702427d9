// Stand-in for the Ping++ server SDK (com.pingplusplus.model.PingppObject): an API object, kept as its JSON.
package com.pingplusplus.model;

import com.google.gson.JsonObject;

public class PingppObject {

    private final JsonObject json;

    public PingppObject(JsonObject json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
