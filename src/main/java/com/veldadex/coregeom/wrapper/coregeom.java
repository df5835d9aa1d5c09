/*
 * Declares an empty public class with no fields or methods.
 */
package com.veldadex.coregeom.wrapper;

public class coregeom {
}
