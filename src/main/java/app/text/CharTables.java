/*
 * Builds two char lookup tables indexed by position.
 */
package app.text;

public class CharTables {
    public static char[] buildExtendedAlphabet() {
        // Final layout: 0–12 hold chars 33–45, 13 holds '/', 14 '.', 15 char 0, 16–223 chars
        // 48–255.
        char[] alphabet = new char[224]; // 256 - 32
        
        // Process symbols
        for (int i = 33; i < 48; i++) {
            alphabet[i - 33] = (char) i;
        }
        
        // Handle special characters
        alphabet[15] = (char) 0;
        // These overwrite loop values, swapping the '.' and '/' slots.
        alphabet[13] = (char) 47; // '/'
        alphabet[14] = (char) 46; // '.'
        
        // Handle extended symbols
        for (int i = 49; i < 257; ++i) {
            alphabet[i - 33] = (char) (i - 1);
        }
        
        return alphabet;
    }

    public static char[] buildDigitAlphabet() {
        // Layout: 0 is char 0, 1 is '.', 2–11 are '0'–'9'.
        char[] alphabet = new char[12];
        
        // Set special characters
        alphabet[0] = (char) 0;
        alphabet[1] = (char) 46; // '.'
        
        // Set numbers
        for (int index = 0; index < 10; index++) {
            alphabet[index + 2] = (char) ('0' + index);
        }
        
        return alphabet;
    }
}
