/*
 * Declares a public class with no fields or methods of its own.
 */
package com.veldadex.coregeom.wrapper;

public class EmptyNativeStub {
}
