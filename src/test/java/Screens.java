import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.daily.audio.bible.R;
import com.wellaren.context.ApplicationContext;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** What the tests and the start share: the forum stand-in, waiting on the main thread, and reading cards. */
final class Screens {
    /** Starts a fresh forum stand-in on a free port and points the app's forum module at it. */
    static ForumServer startServer() throws IOException {
        ForumServer server = new ForumServer(0);
        app().configManager.config.forumModules.get(0).url = "http://127.0.0.1:" + server.port() + "/";
        return server;
    }

    static ApplicationContext app() {
        return (ApplicationContext) RuntimeEnvironment.getApplication();
    }

    /** Runs the main thread, a frame at a time, until the condition holds, for ten seconds at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (condition.getAsBoolean())
                return;
        }
        throw new AssertionError("timed out");
    }

    /** The action bar's menu, as the user sees it. */
    static Menu menu(Activity activity) {
        return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    static String title(View card) {
        return ((TextView) card.findViewById(R.id.card_header_title)).getText().toString();
    }

    /** The labels of a card's rows, in order. */
    static List<String> rows(CardViewNative card) {
        List<String> labels = new ArrayList<>();
        for (int index = 0; index < card.getChildCount(); index++) {
            TextView label = card.getChildAt(index).findViewById(R.id.row_label);
            if (label != null)
                labels.add(label.getText().toString());
        }
        return labels;
    }

    static void tap(CardViewNative card, String label) {
        for (int index = 0; index < card.getChildCount(); index++) {
            TextView row = card.getChildAt(index).findViewById(R.id.row_label);
            if (row != null && row.getText().toString().equals(label)) {
                card.getChildAt(index).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }
}
