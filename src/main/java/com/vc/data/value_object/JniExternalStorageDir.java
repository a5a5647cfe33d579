package com.vc.data.value_object;

/** The external storage directory handed to the native library. */
public class JniExternalStorageDir {

    public String path;
}
