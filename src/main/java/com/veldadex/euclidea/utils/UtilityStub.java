/*
 * Declares an empty final class with no fields or methods.
 */
package com.veldadex.euclidea.utils;

public final class UtilityStub {
}
