/*
 * One action with no arguments or result, run by calling execute().
 */
package com.vc.interfaces.observer;

public interface Command {

    void execute();
}
