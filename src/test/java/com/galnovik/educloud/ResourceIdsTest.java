package com.galnovik.educloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Every resource in the apk keeps the id that the committed R.java gives it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // resources alone: the app's own start is not needed here
public class ResourceIdsTest {

	@Test
	public void everyResourceKeepsItsRJavaId() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int found = 0;
		for (Class<?> type : R.class.getDeclaredClasses()) {
			if (type.getSimpleName().equals("styleable")) continue;
			for (Field f : type.getFields()) {
				if (f.getType() != int.class) continue;
				int id = f.getInt(null);
				String name;
				try {
					name = res.getResourceEntryName(id);
				} catch (Resources.NotFoundException absent) {
					continue; // not shipped: no job uses it
				}
				assertEquals(type.getSimpleName() + " 0x" + Integer.toHexString(id), f.getName(), name.replace('.', '_'));
				assertEquals(type.getSimpleName(), res.getResourceTypeName(id));
				found++;
			}
		}
		assertTrue("no resource of R.java found in the apk", found > 0);
	}
}
