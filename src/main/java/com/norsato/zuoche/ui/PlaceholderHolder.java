/*
 * Empty package-private class with no fields or methods.
 */
package com.norsato.zuoche.ui;

class PlaceholderHolder {
}
