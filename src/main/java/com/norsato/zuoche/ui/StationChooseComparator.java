/*
 * Orders strings case-insensitively; elements must be Strings, and the activity argument is
 * ignored.
 */
package com.norsato.zuoche.ui;

import java.util.Comparator;

// 忽略大小写的字符串比较器
class StationChooseComparator implements Comparator {
    StationChooseComparator(StationChooseActivity activity) {

    }

    @Override
    public int compare(Object str1, Object str2) {
        return ((String) str1).compareToIgnoreCase((String) str2);// 忽略大小写比较
    }
};
