/*
 * Plain holder for a single public, mutable path string.
 */
package com.vc.data.value_object;

public class JniExternalStorageDir {

    public String path;
}
