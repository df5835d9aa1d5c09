/*
 * String codes for goal types; SOURCE retention means uses of this annotation are discarded by the
 * compiler.
 */
package com.veldadex.euclidea.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface GoalType {
    String E_GOAL = "E";
    String L_GOAL = "L";
    String V_GOAL = "V";
}
