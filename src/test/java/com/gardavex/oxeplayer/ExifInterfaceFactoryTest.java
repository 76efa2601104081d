/*
 * Checks under Robolectric that ExifInterfaceFactory.create reads EXIF data from a stream. The
 * test writes a small JPEG, stores a Make tag into it through a path-based ExifInterface, then
 * reads the file back through the factory and compares the tag.
 */
package com.gardavex.oxeplayer;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ExifInterfaceFactoryTest {
    @Test
    public void readsATagBack() throws Exception {
        File file = File.createTempFile("exif", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file must already hold a JPEG before attributes can be saved into it, hence the
            // 8x8 bitmap.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface writer = new ExifInterface(file.getAbsolutePath());
        writer.setAttribute(ExifInterface.TAG_MAKE, "Gardavex");
        writer.saveAttributes();
        // The stream is opened only after saveAttributes, so the tag is read from the rewritten
        // file on disk and not from the writer.
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals("Gardavex", ExifInterfaceFactory.create(in).getAttribute(ExifInterface.TAG_MAKE));
        }
    }
}
