/*
 * Working replacement of Groundy's OnSuccess, written for this project: marks a method of a callback
 * object given to Groundy.callback, called on the main thread when a task of one of the listed
 * classes succeeded. Its parameters are filled through @Param.
 */
package com.telly.groundy.annotations;

import com.telly.groundy.GroundyTask;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnSuccess {
	Class<? extends GroundyTask>[] value();
}
