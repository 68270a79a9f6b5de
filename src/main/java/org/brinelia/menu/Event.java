/*
 * Parameterless callback whose execute may throw; Input runs one after a value is entered.
 */
package org.brinelia.menu;

public interface Event {
    void execute() throws Exception;
}
