/*
 * Generic one-argument callback returning nothing; its single method makes it a lambda target.
 */
package com.vc.interfaces;

public interface Func<T> {

    void apply(T t);
}
