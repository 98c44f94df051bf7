/*
 * Stand-in for the card library's card header, written from the fragments' calls: the view that shows
 * the card inflates the header's layout and hands it to a(View) to bind.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public abstract class i {
    /** The header's title. */
    public String A;
    private final int layoutId;

    public i(Context context, int layoutId) {
        this.layoutId = layoutId;
    }

    public final int getLayoutId() {
        return layoutId;
    }

    /** Binds the inflated header layout. */
    public abstract void a(View view);
}
