package com.vc.interfaces;

/** An action applied to a value. */
public interface Func<T> {

    void apply(T t);
}
