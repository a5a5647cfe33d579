package com.vc.data.struct;

/** A sound to play: a file path, or a raw resource when the path is null. */
public class AudioTask {

    public final String path;
    public final int resId;
    /** How many times to play; 0 loops until stopped. */
    public final int loopCount;

    public AudioTask(String path, int resId, int loopCount) {
        this.path = path;
        this.resId = resId;
        this.loopCount = loopCount;
    }
}
