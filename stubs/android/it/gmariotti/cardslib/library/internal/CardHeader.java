/*
 * Stand-in for the card library's card header, written from the fragments' calls: the view that shows
 * the card inflates the header's layout and hands it to setupInnerViewElements(View) to bind.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public abstract class CardHeader {
    /** The header's title. */
    public String mTitle;
    private final int layoutId;

    public CardHeader(Context context, int layoutId) {
        this.layoutId = layoutId;
    }

    public final int getLayoutId() {
        return layoutId;
    }

    /** Binds the inflated header layout. */
    public abstract void setupInnerViewElements(View view);
}
