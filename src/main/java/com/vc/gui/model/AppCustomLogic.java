/*
 * Adds no members, so all behavior comes from the interface's defaults.
 */
package com.vc.gui.model;

import com.vc.interfaces.AppCustomizableBehavior;

public class AppCustomLogic implements AppCustomizableBehavior {
}
