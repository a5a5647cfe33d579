package com.vc.interfaces;

/** Marks an activity its fragments may talk to. */
public interface OnFragmentIteractionListener {
}
