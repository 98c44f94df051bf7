import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.daily.audio.bible.R;
import com.sun.net.httpserver.HttpServer;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.model.forum.ForumInfo;
import com.wellaren.model.forum.ForumModule;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForumStatisticsTest {
    private ForumServer server;
    private ForumModule module;

    @Before
    public void startForum() throws Exception {
        // A new server per test starts with an empty record of seen clients, so the Online counts
        // don't carry over from an earlier test.
        server = Screens.startServer();
        // This is the same module that startServer just pointed at the new port, so the tests can
        // change its url and forumInfo in place.
        module = Screens.app().configManager.config.forumModules.get(0);
    }

    @After
    public void stopForum() {
        // This frees the port after each test; the failure test has already stopped this server
        // itself before it gets here.
        server.stop();
    }

    /** Opens the statistics screen as the forum card's row does, and waits for the card or the empty view. */
    private static Activity open() throws InterruptedException {
        Intent intent = new Intent(Screens.app(), ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L);
        // setup() drives the activity through create, start and resume, but the statistics arrive
        // asynchronously, so the wait below is still needed.
        Activity activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
        Screens.waitFor(() -> activity.findViewById(R.id.card_statistics_stats).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static List<String> values(CardViewNative card) {
        List<String> values = new ArrayList<>();
        // The index starts at 1 because CardViewNative adds the header view first, so child 0 is
        // the title and holds no row value.
        for (int index = 1; index < card.getChildCount(); index++)
            values.add(((TextView) card.getChildAt(index).findViewById(R.id.row_value)).getText().toString());
        return values;
    }

    @Test
    public void statisticsShowOneRowPerCounterAndTapsToastTheValue() throws Exception {
        CardViewNative card = open().findViewById(R.id.card_statistics_stats);
        assertEquals("Morning Psalms Forum", module.forumInfo.name);
        assertEquals("Statistics", Screens.title(card));
        assertEquals(asList("Threads", "Posts", "Members", "Active members", "Online", "Guests online"),
                Screens.rows(card));
        // Online and Guests online are 1 here because only this test's unauthenticated requests
        // have reached the fresh server, all counted under one guest address.
        assertEquals(asList("3", "5", "3", "2", "1", "1"), values(card));
        Screens.tap(card, "Posts");
        assertEquals("5", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshAndResult111ReloadTheStatistics() throws Exception {
        Activity activity = open();
        CardViewNative card = activity.findViewById(R.id.card_statistics_stats);
        Screens.app().forumManager.setCredentials("tok-hannah", "sec-hannah");
        Screens.menu(activity).performIdentifierAction(R.id.menu_refresh, 0);
        // With credentials set, the reload records a member entry on the server beside the guest,
        // so Online rises from 1 to 2 while the other counts stay the same.
        Screens.waitFor(() -> values(card).equals(asList("3", "5", "3", "2", "2", "1")));

        Screens.app().forumManager.setCredentials("tok-samuel", "sec-samuel");
        ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(android.R.id.content).onActivityResult(111, Activity.RESULT_OK, null);
        // A second member's token adds another seen entry, so Online becomes 3.
        Screens.waitFor(() -> values(card).equals(asList("3", "5", "3", "2", "3", "1")));
    }

    @Test
    public void failuresShowTheEmptyViewAndOnlyTheServersMessage() throws Exception {
        String url = module.url;
        module.forumInfo = new ForumInfo();
        module.url = url + "gone/";
        Activity failed = open();
        assertEquals(View.GONE, failed.findViewById(R.id.card_statistics_stats).getVisibility());
        assertEquals("No such request: GET gone/statistics", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        module.url = url;
        // With the server stopped the request fails without any server message, so only the empty
        // view may appear and no toast.
        server.stop();
        assertEquals(View.VISIBLE, open().findViewById(R.id.empty).getVisibility());
        assertNull(ShadowToast.getLatestToast());

        // Port 0 takes a free port. This server answers every path with status 200 and the 2-byte
        // body "{}", so the statistics carry no counters at all.
        HttpServer noCounters = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        noCounters.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        noCounters.start();
        module.url = "http://127.0.0.1:" + noCounters.getAddress().getPort() + "/";
        try {
            assertEquals(View.VISIBLE, open().findViewById(R.id.empty).getVisibility());
            assertNull(ShadowToast.getLatestToast());
        } finally {
            // It is stopped in finally so the port is freed even when an assertion fails.
            noCounters.stop(0);
        }
    }
}
