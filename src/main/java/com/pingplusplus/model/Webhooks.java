/*
 * Parses a webhook event body with the shared API Gson and can return just the object inside its
 * data.
 */
package com.pingplusplus.model;

import com.pingplusplus.net.APIResource;

public class Webhooks {

    public static PingppObject getObject(String eventBody) {
        Event event = eventParse(eventBody);
        return event.getData().getObject();
    }

    public static Event eventParse(String eventBody) {
        return APIResource.getGson().fromJson(eventBody, Event.class);
    }
}
