/*
 * Working replacement of Groundy's Param, written for this project: names the key of the result
 * or progress data whose value fills a parameter of a callback method (a missing key gives null,
 * or 0 for an int).
 */
package com.telly.groundy.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Param {
	String value();
}
