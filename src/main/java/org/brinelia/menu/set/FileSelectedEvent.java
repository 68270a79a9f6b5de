/*
 * Callback that receives a chosen file and the event for going back.
 */
package org.brinelia.menu.set;

import org.brinelia.menu.Event;
import org.brinelia.objects.FileEntity;

public interface FileSelectedEvent {
	public void execute(FileEntity file, Event backEvent) throws Exception;
}
