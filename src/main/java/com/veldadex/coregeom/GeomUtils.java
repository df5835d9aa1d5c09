/*
 * Empty final utility class; its private constructor prevents instantiation.
 */
package com.veldadex.coregeom;


public final class GeomUtils
{
    private GeomUtils() {
    }
}
