/*
 * Stand-in for the card library's base card: the library is not served, so this is written from the
 * fragments' calls alone. A card knows its context.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {
    /** The card's context. */
    protected final Context v;

    public b_2(Context context) {
        v = context;
    }
}
