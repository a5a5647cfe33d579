package com.vc.intent;

/** The audio output changed; {@link #newStream} is the stream the volume keys should control. */
public class EventAudioOutChanged {

    /** The new audio stream type, {@link Integer#MIN_VALUE} if unknown. */
    public final int newStream;

    public EventAudioOutChanged(int newStream) {
        this.newStream = newStream;
    }
}
