/*
 * Stand-in for the card library's base card: the library is not served, so this is written from the
 * fragments' calls alone. A card knows its context.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card {
    /** The card's context. */
    protected final Context mContext;

    public Card(Context context) {
        mContext = context;
    }
}
