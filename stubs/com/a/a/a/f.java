// Stand-in for the showcase overlay's event listener under its short name (ShowcaseView's OnShowcaseEventListener).
package com.a.a.a;

import android.view.MotionEvent;

public interface f {
    void a(MotionEvent e); // touch blocked

    void a(k s);           // hide

    void b(k s);           // did hide

    void c(k s);           // show
}
