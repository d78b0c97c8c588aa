/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which only JitPack serves and
 * this build cannot fetch: just the pie chart parts the app uses, drawing for real.
 */
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    protected boolean mEnabled = true;

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}
