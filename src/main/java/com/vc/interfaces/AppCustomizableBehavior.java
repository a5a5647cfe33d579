package com.vc.interfaces;

/** Behaviour an app built on the SDK may customise. */
public interface AppCustomizableBehavior {
}
