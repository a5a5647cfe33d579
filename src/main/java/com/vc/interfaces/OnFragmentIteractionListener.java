/*
 * Empty interface with no methods; it serves only as a type marker.
 */
package com.vc.interfaces;

public interface OnFragmentIteractionListener {
}
