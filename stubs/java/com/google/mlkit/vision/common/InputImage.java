/*
 * STAND-IN for ML Kit's InputImage (com.google.mlkit:vision-common). The real class decodes the file into a Bitmap,
 * which under Robolectric keeps none of the file's bytes, so the stand-in TextRecognizer beside it could read nothing.
 * This replacement keeps the file's bytes. Only the member the app calls is here.
 */
package com.google.mlkit.vision.common;

import android.content.Context;
import android.net.Uri;
import java.io.IOException;
import java.io.InputStream;

public class InputImage {
    private final byte[] bytes;

    private InputImage(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public static InputImage fromFilePath(Context context, Uri uri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) throw new IOException("Cannot open " + uri);
            return new InputImage(in.readAllBytes());
        }
    }
}
