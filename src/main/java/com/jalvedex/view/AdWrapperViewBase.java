/*
 * Holds an ad's type and show mode, and declares hooks for layout, removal and attaching whose
 * bodies here are empty.
 */
package com.jalvedex.view;

import android.widget.AbsoluteLayout;

import com.jalvedex.core.CheckoutInfo;

public class AdWrapperViewBase {
    public int adType;
    public int showMode;

    public void setParams(AbsoluteLayout.LayoutParams params) {
        
    }

    public void removeFromSuperView() {
        
    }

    public void addToView(CheckoutInfo info) {
        
    }
}
