/*
 * Empty interface declaring no methods; implementing it only marks a type.
 */
package com.vc.interfaces;

public interface AppCustomizableBehavior {
}
