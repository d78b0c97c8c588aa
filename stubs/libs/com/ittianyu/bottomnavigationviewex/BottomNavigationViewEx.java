/*
 * Stand-in for BottomNavigationViewEx (com.ittianyu:bottomnavigationviewex), which no Maven
 * repository serves: material's BottomNavigationView plus enableAnimation, which here keeps the
 * selected item's label from growing when animation is off.
 */
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class BottomNavigationViewEx extends BottomNavigationView {

    private int activeTextAppearance = -1;

    public BottomNavigationViewEx(Context context) {
        super(context);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Off: the selected label keeps the size of the others. On: the selected label grows again. */
    public BottomNavigationViewEx enableAnimation(boolean enable) {
        if (!enable && activeTextAppearance == -1 && getItemTextAppearanceInactive() != 0) {
            activeTextAppearance = getItemTextAppearanceActive();
            setItemTextAppearanceActive(getItemTextAppearanceInactive());
        } else if (enable && activeTextAppearance != -1) {
            setItemTextAppearanceActive(activeTextAppearance);
            activeTextAppearance = -1;
        }
        return this;
    }
}
