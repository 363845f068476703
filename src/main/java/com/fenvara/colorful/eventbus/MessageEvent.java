package com.fenvara.colorful.eventbus;

/**
 * EventBus message: what happened, and the bytes that go with it (may be null).
 */
public class MessageEvent {
    private final EventType eventType;
    private final byte[] bytesInfo;

    public MessageEvent(EventType eventType, byte[] bytesInfo) {
        this.eventType = eventType;
        this.bytesInfo = bytesInfo;
    }

    public EventType getEventType() {
        return eventType;
    }

    public byte[] getBytesInfo() {
        return bytesInfo;
    }
}
