// Stand-in for textjustify-android's DocumentView (not served): a plain TextView.
package com.bluejamesbond.text;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class DocumentView extends TextView {
    public DocumentView(Context c) { super(c); }

    public DocumentView(Context c, AttributeSet a) { super(c, a); }
}
