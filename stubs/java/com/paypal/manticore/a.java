// Stand-in for the JS engine library of the payment SDK (com.paypal.manticore): its list-conversion callbacks.
package com.paypal.manticore;

import com.eclipsesource.v8.V8Array;

/**
 * Stand-in for the JS engine library's list-conversion callbacks (the library ships this type under
 * the short name {@code a}). DefaultTypeConverter.toJsArray calls {@link a_2#push} once per Java
 * element and toNativeArray calls {@link b#convert} once per JS element.
 */
public class a {

    /** Pushes one Java element onto the JS array being built. */
    public interface a_2<T> {
        void push(V8Array array, T item);
    }

    /** Turns one JS element (as returned by V8Array.get) into a Java value. */
    public interface b<T> {
        T convert(Object source);
    }
}
