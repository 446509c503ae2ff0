/*
 * Empty class with no fields or methods, taken as a constructor argument by MineAboutViewHolder.
 */
package com.norsato.zuoche.ui;

class AboutContext {

}
