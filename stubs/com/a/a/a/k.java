// Stand-in for the showcase overlay under its short name: hands on to the real ShowcaseView 5.4.3.
package com.a.a.a;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;

public class k {
    public ShowcaseView v;

    /** Hide. */
    public void b() { v.hide(); }

    /** Is showing. */
    public boolean d() { return v.isShowing(); }

    public void setButtonPosition(RelativeLayout.LayoutParams p) { v.setButtonPosition(p); }

    /** Builder: ShowcaseView.Builder. */
    public static class a_2 {
        private final ShowcaseView.Builder b;
        private final k k = new k();

        public a_2(Activity a, boolean newStyle) { b = new ShowcaseView.Builder(a, newStyle); }

        public a_2 a(Target t) { b.setTarget(t); return this; }

        /** Hide on touch outside. */
        public a_2 b() { b.hideOnTouchOutside(); return this; }

        /** Single shot id. */
        public a_2 a(long id) { b.singleShot(id); return this; }

        public a_2 a(String title) { b.setContentTitle(title); return this; }

        public a_2 b(String text) { b.setContentText(text); return this; }

        public a_2 a(int style) { b.setStyle(style); return this; }

        public a_2 a(f l) {
            b.setShowcaseEventListener(new OnShowcaseEventListener() {
                public void onShowcaseViewHide(ShowcaseView s) { l.a(k); }

                public void onShowcaseViewDidHide(ShowcaseView s) { l.b(k); }

                public void onShowcaseViewShow(ShowcaseView s) { l.c(k); }

                public void onShowcaseViewTouchBlocked(MotionEvent e) { l.a(e); }
            });
            return this;
        }

        /** Build and show. */
        public k a() {
            k.v = b.build();
            return k;
        }
    }
}
