/*
 * Mutable holder of one codec's name, formats, tag, and encoder and surface flags.
 */
package com.vc.jnilib.data;

public class VCodecDescriptor
{
    public String name;
    public int colourFormat;
    public int fourCC;
    public String tag;
    public boolean isEncoder;
    public boolean decodeToSurface;
}
