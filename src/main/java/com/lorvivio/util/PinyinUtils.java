/*
 * Converts text to pinyin through pinyin4j, one char at a time, using a single shared output
 * format that is set once when the class loads: lowercase with no tone marks. Characters without a
 * reading pass through unchanged.
 */
package com.lorvivio.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils {
    /**
     * Configured in the static block below, before any call can use it.
     */
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    /**
     * Chinese characters become their first pinyin reading, without tone; other characters stay.
     */
    public static String getPinyin(String text) {
        // A null text throws here. The doubled length is only an initial capacity, and the builder
        // grows if the readings run longer.
        StringBuilder sb = new StringBuilder(text.length() * 2);
        for (char c : text.toCharArray()) {
            String[] readings = null;
            try {
                // An exception is treated like having no reading, so the character is kept as it
                // is.
                readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
            }
            if (readings != null && readings.length > 0) {
                // A character with several readings takes the first, so the result depends on the
                // order pinyin4j gives.
                sb.append(readings[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
