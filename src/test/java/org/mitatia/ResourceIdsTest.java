/*
 * Compares the ids in the checked-in R classes with the resource table the build produces. For
 * each id, the first test looks up its type and entry name and expects them to match the R nested
 * class and field. The second test looks up each R1 string by name and expects the same id.
 */
package org.mitatia;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	/** The hand-written R keeps its ids: each one names the resource of that id in the built table. */
	@Test
	public void everyIdOfRNamesItsResource() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int count = 0;
		// Each nested class, such as R.string, is one resource type; its public static int fields
		// are the ids.
		for (Class<?> type : R.class.getClasses()) {
			for (Field f : type.getFields()) {
				int id = f.getInt(null);
				assertEquals(type.getSimpleName() + "/" + f.getName(),
						res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id));
				count++;
			}
		}
		// Pins the total, so an id added to or dropped from R fails here as well.
		assertEquals(137, count);
	}

	/** Each string of org.brinelia.R1 that the build holds carries the build's id. */
	@Test
	public void stringsOfR1HaveTheirIds() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		for (Field f : org.brinelia.R1.string.class.getFields()) {
			// getIdentifier gives 0 for a name the build lacks, and those names are skipped.
			int id = res.getIdentifier(f.getName(), "string", "org.mitatia");
			if (id != 0)
				assertEquals(f.getName(), id, f.getInt(null));
		}
	}
}
