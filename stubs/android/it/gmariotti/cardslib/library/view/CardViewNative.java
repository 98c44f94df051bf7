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

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;

public class CardViewNative extends LinearLayout {
    private Card card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
        removeAllViews();
        if (card instanceof CardWithList)
            show((CardWithList) card);
    }

    /** Replaces the card shown. */
    public void replaceCard(Card card) {
        setCard(card);
    }

    private void show(CardWithList listCard) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        CardHeader header = listCard.getCardHeader();
        if (header != null) {
            View headerView = inflater.inflate(header.getLayoutId(), this, false);
            header.setupInnerViewElements(headerView);
            addView(headerView);
        }
        for (final CardWithList.ListObject row : listCard.getCardRows()) {
            View rowView = listCard.setupChildView(row,
                    inflater.inflate(listCard.getChildLayoutId(), this, false));
            if (row instanceof CardWithList.DefaultListObject) {
                final CardWithList.OnItemClickListener listener =
                        ((CardWithList.DefaultListObject) row).getOnItemClickListener();
                if (listener != null)
                    rowView.setOnClickListener(view -> listener.onItemClick(row));
            }
            addView(rowView);
        }
    }
}
