// Part of the ML Kit text recognition stand-in: a recognizer's script.
package com.google.mlkit.vision.text;

public interface TextRecognizerOptionsInterface {
    String getScript();
}
