// Stand-in for the showcase overlay's view target under its short name: ShowcaseView's ViewTarget.
package com.a.a.a.a;

import android.app.Activity;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

public class b_2 extends ViewTarget {
    public b_2(int viewId, Activity a) { super(viewId, a); }
}
