/*
 * Declares an empty package-private class with no members.
 */
package com.norsato.zuoche.ui;

class UnusedPlaceholder {
}
