/*
 * Stand-in for the card library's card with a list of rows, written from the fragments' calls: init()
 * builds the header initCardHeader(), runs the setup initCard() and takes the rows initChildren(); the view
 * that shows the card inflates one getChildLayoutId() layout per row and binds it with setupChildView(row,
 * view). A tap on a row calls the row's listener.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.Collections;
import java.util.List;

public abstract class CardWithList extends Card {
    private CardHeader cardHeader;
    private List<ListObject> cardRows = Collections.emptyList();

    public CardWithList(Context context) {
        super(context);
    }

    protected abstract CardHeader initCardHeader();

    protected abstract void initCard();

    protected abstract List<ListObject> initChildren();

    /** Binds one row to its inflated getChildLayoutId() layout. */
    public abstract View setupChildView(ListObject row, View view);

    /** The layout of one row. */
    public abstract int getChildLayoutId();

    /** Builds the card: header, setup, rows. */
    public void init() {
        cardHeader = initCardHeader();
        initCard();
        cardRows = initChildren();
    }

    /** Whether an empty list shows an empty view: this stand-in draws none either way. */
    public void setUseEmptyView(boolean useEmptyView) {
    }

    public final CardHeader getCardHeader() {
        return cardHeader;
    }

    public final List<ListObject> getCardRows() {
        return cardRows;
    }

    /** A row of the list. */
    public interface ListObject {
    }

    /** Called when a row is tapped. */
    public interface OnItemClickListener {
        void onItemClick(ListObject row);
    }

    /** A plain row with a tap listener. */
    public static class DefaultListObject implements ListObject {
        private OnItemClickListener onItemClickListener;

        public DefaultListObject(Card card) {
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            onItemClickListener = listener;
        }

        public final OnItemClickListener getOnItemClickListener() {
            return onItemClickListener;
        }
    }
}
