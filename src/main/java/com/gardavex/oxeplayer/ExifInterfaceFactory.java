/*
 * Builds an Android ExifInterface that reads image metadata from a caller-supplied input stream.
 */
package com.gardavex.oxeplayer;

import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

public final class ExifInterfaceFactory {

    public static ExifInterface create(InputStream inputStream) throws IOException {
        return new ExifInterface(inputStream);
    }

}
