// Part of the ML Kit text recognition stand-in: options for the Japanese recognizer.
package com.google.mlkit.vision.text.japanese;

import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;

public final class JapaneseTextRecognizerOptions implements TextRecognizerOptionsInterface {

    @Override
    public String getScript() {
        return "Japanese";
    }

    public static final class Builder {
        public JapaneseTextRecognizerOptions build() {
            return new JapaneseTextRecognizerOptions();
        }
    }
}
