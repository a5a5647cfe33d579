package com.vc.gui.model;

import com.vc.interfaces.AppCustomizableBehavior;

/** The SDK's own (default) customisable behaviour: it customises nothing. */
public class AppCustomLogic implements AppCustomizableBehavior {
}
