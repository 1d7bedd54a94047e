/*
 * Stand-in for the device's media scanner behind MediaStore.scanFile, which Robolectric lacks (its
 * provider answers nothing, and the framework then fails while starting any camera intent that
 * names a file for its picture). This shadow of MediaStore, on top of Robolectric's own, leaves the
 * file's own Uri in place, so the app's system-camera requests start as on a device.
 */
package shadow;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaStore;

@Implements(MediaStore.class)
public class ShadowMediaScanner extends ShadowMediaStore {
	@Implementation
	protected static Uri scanFile(ContentResolver resolver, File file) {
		// Returns the file's own Uri and scans nothing, where the platform gives a MediaStore
		// content Uri.
		return Uri.fromFile(file);
	}
}
