/*
 * STAND-IN for ML Kit's TextRecognizer (an interface whose implementation runs a native OCR model, absent on the
 * JVM/Robolectric host). It recognizes no pixels: the text it returns is what the image carries as plain PNG text
 * metadata (the values of its tEXt chunks, one per line); other images give empty text. Only the called members
 * (process, close) are here.
 */
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.StringJoiner;

public class TextRecognizer {
    TextRecognizer() {}

    public Task<Text> process(InputImage image) {
        ByteBuffer png = ByteBuffer.wrap(image.getBytes());
        StringJoiner text = new StringJoiner("\n");
        if (png.remaining() >= 8 && png.getLong() == 0x89504E470D0A1A0AL) {
            while (png.remaining() >= 12) {
                int length = png.getInt();
                String type = new String(image.getBytes(), png.position(), 4, StandardCharsets.ISO_8859_1);
                png.position(png.position() + 4);
                if (length < 0 || length + 4 > png.remaining()) break;
                if (type.equals("tEXt")) {
                    String chunk = new String(image.getBytes(), png.position(), length, StandardCharsets.ISO_8859_1);
                    text.add(chunk.substring(chunk.indexOf('\0') + 1));
                }
                png.position(png.position() + length + 4);
            }
        }
        return Tasks.forResult(new Text(text.toString(), Collections.emptyList()));
    }

    public void close() {}
}
