/*
 * Pairs an integer event type with any payload. EventBus builds one per publish and passes the
 * same instance to every listener of that type.
 */
package com.main.video.event;

public class EventMessage {
    private int key = 0;// 事件类型
    private Object payload = null;

    public EventMessage(int key, Object payload) {
        this.key = key;
        this.setPayload(payload);
    }

    public int getKey() {
        return this.key;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public Object getPayload() {
        return this.payload;
    }
}
