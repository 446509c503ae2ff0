/*
 * Orders CityEntry objects by pinyin with String.compareTo; both pinyin values must be non-null.
 */
package geo;

import java.util.Comparator;

/**
 * 按汉字拼音顺序进行比较。
 */
final class PinyinComparator implements Comparator {

    public PinyinComparator() {
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        CityEntry first = (CityEntry) obj1;
        CityEntry second = (CityEntry) obj2;
        return first.pinyin.compareTo(second.pinyin);
    }
}
