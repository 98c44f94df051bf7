/*
 * Stand-in for the card library's card view, written from the fragments' calls: it shows a list card as
 * its header layout and one row layout per row, each bound by the card, and passes row taps on.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;

public class CardViewNative extends LinearLayout {
    private b_2 card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public b_2 getCard() {
        return card;
    }

    public void setCard(b_2 card) {
        this.card = card;
        removeAllViews();
        if (card instanceof a_2)
            show((a_2) card);
    }

    /** Replaces the card shown. */
    public void a(b_2 card) {
        setCard(card);
    }

    private void show(a_2 listCard) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        i header = listCard.getCardHeader();
        if (header != null) {
            View headerView = inflater.inflate(header.getLayoutId(), this, false);
            header.a(headerView);
            addView(headerView);
        }
        for (final a_2.c_2 row : listCard.getCardRows()) {
            View rowView = listCard.a(row, inflater.inflate(listCard.d(), this, false));
            if (row instanceof a_2.a_3) {
                final a_2.d_2 listener = ((a_2.a_3) row).getTapListener();
                if (listener != null)
                    rowView.setOnClickListener(view -> listener.a(row));
            }
            addView(rowView);
        }
    }
}
