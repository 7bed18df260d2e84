/*
 * Replacement for the android-switch-backport widget: the platform Switch, which every Android
 * version here has.
 */
package org.jraf.android.backport.switchwidget;

import android.content.Context;
import android.util.AttributeSet;

public class Switch extends android.widget.Switch {

    /**
     * Only this constructor exists here, while the backport library's Switch also takes (Context)
     * alone or with a defStyle.
     */
    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
