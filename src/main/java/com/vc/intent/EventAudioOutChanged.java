package com.vc.intent;

public class EventAudioOutChanged {

    // the stream the volume keys should control, Integer.MIN_VALUE if unknown
    public final int newStream;

    public EventAudioOutChanged(int newStream) {
        this.newStream = newStream;
    }
}
