/*
 * Builds a text field with the given input type and starting text, places it in an AlertDialog on
 * Brinelia.context and shows it. Only the positive button has a listener; cancel just dismisses
 * the dialog.
 */
package org.brinelia.view.components;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.brinelia.Brinelia;
import org.brinelia.managers.I18N;
import org.mitatia.R;

/**
 * Android dialog with one text field, OK and cancel.
 */
public class InputDialog {

	/**
	 * inputType is an android.text.InputType value, e.g. 1 for text, 2 for numbers. OK passes the
	 * text to the event; an exception from the event is only printed, so a bad value changes
	 * nothing.
	 */
	public static void showDialog(String title, String message, String initialValue, int inputType, final InputDialogEvent event) {
		final EditText input = new EditText(Brinelia.context);
		input.setInputType(inputType);
		input.setText(initialValue);
		new AlertDialog.Builder(Brinelia.context)
				.setTitle(title)
				.setMessage(message)
				.setView(input)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// The text is read when OK is pressed, so it holds whatever the user
							// typed by then.
							event.execute(input.getText().toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				})
				.setNegativeButton(I18N.get(R.string.cancel), null)
				.show();
	}
}
