/*
 * Shapes Arabic text with the platform's ICU ArabicShaping in letter mode. When shaping throws,
 * the input string is returned unchanged, so callers still get the original text.
 */
package unnamed;

import android.icu.text.ArabicShaping;
import android.icu.text.ArabicShapingException;

/**
 * Arabic text for releases that do not join Arabic letters themselves: each letter is replaced by
 * its joined presentation form.
 */
public class TextFormatter {

    public static String formatText(String text) {
        try {
            return new ArabicShaping(ArabicShaping.LETTERS_SHAPE).shape(text);
        } catch (ArabicShapingException e) {
            return text;
        }
    }
}
