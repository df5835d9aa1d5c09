/*
 * Element-free marker annotation that exists only in source, so it is absent from class files at
 * runtime.
 */
package com.veldadex.euclidea.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface StarType {
}
