/*
 * Orders objects by the PinyinUtils.getPinyin form of their toString text, compared with
 * String.compareTo.
 */
package com.lorvivio.util;

import java.util.Comparator;

public class PinyinComparator<T> implements Comparator<T> {

    @Override
    public int compare(T t1, T t2) {
        String pinyin1 = PinyinUtils.getPinyin(t1.toString());
        String pinyin2 = PinyinUtils.getPinyin(t2.toString());

        return pinyin1.compareTo(pinyin2);
    }
}
