/*
 * Entry of AbstractEntryMap. The final next and hash fix its bucket chain, so moving it to another
 * chain means copying it, while before/after place it in the ordered list; a new entry links to
 * itself both ways.
 */
package com.norsato.tern.ext;

public class HashEntry extends BaseNode {

    protected HashEntry(int hash, String id, HashEntry next, int value) {
        super(id);
        this.next = next;
        this.hash = hash;
        this.value = value;
        state = 0;
        before = after = this;
    }

    public HashEntry getAfter() {
        return this.after;
    }

    public String toString() {
        return Integer.toHexString(hashCode()) + '#' + id + '(' + value + ')';
    }

    volatile HashEntry before;
    volatile HashEntry after;
    final HashEntry next;
    final int hash;
}
