package com.vc.interfaces;

/** A peer's profile, as the native engine returns it from {@code GetProfile}. */
public interface ProfileHelperInterface {
}
