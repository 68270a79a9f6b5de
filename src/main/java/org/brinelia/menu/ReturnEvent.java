/*
 * A single method computes a result, typed Object, and may throw.
 */
package org.brinelia.menu;

/**
 * A task that returns a result; BaseDisplay.executeLongoperation runs it on a worker thread.
 */
public interface ReturnEvent {
	Object execute() throws Exception;
}
