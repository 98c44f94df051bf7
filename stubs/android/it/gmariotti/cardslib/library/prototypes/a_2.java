/*
 * Stand-in for the card library's card with a list of rows, written from the fragments' calls: w() builds
 * the header a(), runs the setup b() and takes the rows c(); the view that shows the card inflates one d()
 * layout per row and binds it with a(row, view). A tap on a row calls the row's listener.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.Collections;
import java.util.List;

public abstract class a_2 extends b_2 {
    private i cardHeader;
    private List<c_2> cardRows = Collections.emptyList();

    public a_2(Context context) {
        super(context);
    }

    protected abstract i a();

    protected abstract void b();

    protected abstract List<c_2> c();

    /** Binds one row to its inflated d() layout. */
    public abstract View a(c_2 row, View view);

    /** The layout of one row. */
    public abstract int d();

    /** Builds the card: header, setup, rows. */
    public void w() {
        cardHeader = a();
        b();
        cardRows = c();
    }

    /** Whether an empty list shows an empty view: this stand-in draws none either way. */
    public void a(boolean useEmptyView) {
    }

    public final i getCardHeader() {
        return cardHeader;
    }

    public final List<c_2> getCardRows() {
        return cardRows;
    }

    /** A row of the list. */
    public interface c_2 {
    }

    /** Called when a row is tapped. */
    public interface d_2 {
        void a(c_2 row);
    }

    /** A plain row with a tap listener. */
    public static class a_3 implements c_2 {
        private d_2 tapListener;

        public a_3(b_2 card) {
        }

        public void a(d_2 listener) {
            tapListener = listener;
        }

        public final d_2 getTapListener() {
            return tapListener;
        }
    }
}
