/*
 * Holds nothing: the constructor takes a Context and ignores it.
 */
package com.norsato.zuoche.ui.model;

import android.content.Context;

public class ContextHolder {

    public ContextHolder(Context context){

    }
}
