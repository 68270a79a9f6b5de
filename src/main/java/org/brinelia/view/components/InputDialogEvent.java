/*
 * Callback that InputDialog's OK button runs with the entered text.
 */
package org.brinelia.view.components;

/**
 * Receives the text entered in an InputDialog.
 */
public interface InputDialogEvent {
	void execute(String value) throws Exception;
}
