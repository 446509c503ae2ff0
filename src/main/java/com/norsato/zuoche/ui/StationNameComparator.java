/*
 * Same case-insensitive String order as StationChooseComparator, so "abc" sorts before "ABD";
 * non-String elements throw ClassCastException.
 */
package com.norsato.zuoche.ui;

import java.util.Comparator;

// 忽略大小写的字符串比较器
class StationNameComparator implements Comparator {
    StationNameComparator(StationChooseActivity activity) {
    }

    @Override
    public int compare(Object s, Object t) {
        return ((String) s).compareToIgnoreCase((String) t);
    }
};
