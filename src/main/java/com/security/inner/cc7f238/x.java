/*
 * Declares native methods that all live in the library loaded by the static block. They differ
 * only in their declared return type, and add alone takes no leading int.
 */
package com.security.inner.cc7f238;

/**
 * Native entry points: each call is dispatched by key, the method picks the return type.
 */
public class x {
    public static native boolean add(Object... objects);
    public static native Object l(int key,Object... objects);
    public static native boolean z(int key,Object... objects);
    public static native void v(int key,Object... objects);
    public static native double d(int key,Object... objects);
    public static native float f(int key,Object... objects);
    public static native int i(int key,Object... objects);
    public static native short s(int key,Object... objects);
    public static native byte b(int key,Object... objects);
    public static native char c(int key,Object... objects);
    public static native long j(int key,Object... objects);

    static {
        // Runs once, when the class is first initialised, so the library is loaded before any
        // native method here can be called. If the library cannot be found, class initialisation
        // fails with UnsatisfiedLinkError.
        System.loadLibrary("cc7f238");
    }
}
