// Stand-in for ML Kit text recognition (com.google.mlkit:text-recognition*): its recognizers run
// native on-device models that are never rebuilt here, so every recognition fails with
// "model unavailable" and no text is ever found.
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

public final class TextRecognition {
    private TextRecognition() {}

    public static TextRecognizer getClient(TextRecognizerOptionsInterface options) {
        return new TextRecognizer() {
            private boolean closed;

            @Override
            public Task<Text> process(InputImage image) {
                if (closed) return Task.forException(new IllegalStateException("Recognizer closed"));
                return Task.forException(new IllegalStateException(
                        "Text recognition model for " + options.getScript() + " is unavailable"));
            }

            @Override
            public void close() {
                closed = true;
            }
        };
    }
}
