/*
 * Pairs an integer event type, such as AREA_SELECT or PAY_SUCCESS, with an untyped payload object.
 */
package com.beldevia.colligate.eventbus;

public class MessageEvent {
    public static final int AREA_SELECT =1;
    public static final int PAY_SUCCESS =2;
    public int type;
    public Object obj;
    public MessageEvent(int type,Object o){
        this.type = type;
        obj =o;
    }
}
