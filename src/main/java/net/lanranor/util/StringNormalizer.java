package net.lanranor.util;

import java.text.Normalizer;

/**
 * Text for the search_ascii columns: accents are folded to plain ASCII letters. Case, spaces and
 * everything else stay as they are.
 */
public class StringNormalizer {

    public static String normalize(String text) {
        if (text == null) {
            return "";
        }
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }
}
