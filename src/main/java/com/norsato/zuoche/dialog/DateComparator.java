package com.norsato.zuoche.dialog;

import com.norsato.zuoche.ui.model.PoiMark;

import java.util.Comparator;
import java.util.Date;

/**
 * Orders PoiMark items by date, oldest first.
 */
public class DateComparator implements Comparator {
    public DateComparator(CommonPlaceDialog dialog) {
    }

    @Override
    public int compare(Object o1, Object o2) {
        PoiMark left = (PoiMark) o1;
        PoiMark right = (PoiMark) o2;
        // If either item or either date is null, the left item is reported as smaller.
        if (left == null || right == null || left.date == null || right.date == null)
            return -1;
        return left.date.compareTo(right.date);

    }
}
