/*
 * Uses AbstractSpinerAdapter with String items and adds nothing else.
 */
package com.drarano.bb.adapter;

import android.content.Context;

public class NormalSpinerAdapter extends AbstractSpinerAdapter<String>{
    public NormalSpinerAdapter(Context context) {
        super(context);
    }
}
