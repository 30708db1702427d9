// Stand-in for the Ping++ server SDK (com.pingplusplus.model.Event): a webhook event.
package com.pingplusplus.model;

public class Event {

    private String id;
    private String type;
    private EventData data;

    public EventData getData() {
        return data;
    }

    public static class EventData {

        private PingppObject object;

        public PingppObject getObject() {
            return object;
        }
    }
}
