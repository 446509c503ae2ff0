package com.norsato.zuoche.ui;

import com.norsato.zuoche.message.ChatRecord;

import java.util.Comparator;

class ChatRecordTimeComparator implements Comparator {
    ChatRecordTimeComparator(ServiceOnline serviceOnline) {

    }

    /**
     * Returns 1 when r1 is later, 0 when equal, and -1 when r1 is earlier. Records without a send
     * time sort before records that have one.
     */
    @Override
    public int compare(Object object1, Object object2) {
        ChatRecord r1 = (ChatRecord) object1;
        ChatRecord r2 = (ChatRecord) object2;
        if ((r1.getSendTime() == null) || (r2.getSendTime() == null)) {
            return (r1.getSendTime() == null) ? ((r2.getSendTime() == null) ? 0 : -1) : 1;
        }
        if ((r1.getSendTime() != null) && (r2.getSendTime() != null)
                && ((!r1.getSendTime().before(r2.getSendTime())))) {
            return r1.getSendTime().equals(r2.getSendTime()) ? 0 : 1;
        }

        return -1;
    }
}
