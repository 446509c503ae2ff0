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
        // Items that are null or have no date sort before dated items and are equal to each other.
        if (left == null || right == null || left.date == null || right.date == null)
            return Boolean.compare(left != null && left.date != null, right != null && right.date != null);
        return left.date.compareTo(right.date);

    }
}
