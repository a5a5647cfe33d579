/*
 * Empty marker class with no state; its type alone carries the meaning.
 */
package com.vc.intent;

public class EventCheckInet {
}
