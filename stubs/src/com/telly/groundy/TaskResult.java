/*
 * Working replacement of Groundy's TaskResult, written for this project: what
 * GroundyTask.doInBackground returns, success or failure with the data handed to the callback
 * methods' @Param parameters.
 */
package com.telly.groundy;

import java.util.HashMap;
import java.util.Map;

public class TaskResult {

	final boolean success;
	final Map<String, Object> data = new HashMap<String, Object>();

	TaskResult(boolean success) {
		this.success = success;
	}
}
