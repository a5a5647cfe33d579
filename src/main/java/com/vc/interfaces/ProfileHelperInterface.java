/*
 * Empty interface declaring nothing; implementing it only marks a type.
 */
package com.vc.interfaces;

public interface ProfileHelperInterface {
}
