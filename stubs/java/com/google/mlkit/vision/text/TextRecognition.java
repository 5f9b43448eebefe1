/*
 * STAND-IN for ML Kit's TextRecognition (play-services-mlkit-text-recognition): the real recognizer needs
 * MlKitContext and a native model that exist only on Android devices. This replacement hands out the stand-in
 * TextRecognizer beside it. Only the member the app calls is here.
 */
package com.google.mlkit.vision.text;

public class TextRecognition {
    private TextRecognition() {}

    public static TextRecognizer getClient(TextRecognizerOptionsInterface options) {
        return new TextRecognizer();
    }
}
