/*
 * String codes E and L for move types; the annotation's uses are kept only in source.
 */
package com.veldadex.euclidea.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface MoveType {
    String E_MOVE = "E";
    String L_MOVE = "L";
}
