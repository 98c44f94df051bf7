import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.daily.audio.bible.R;
import com.wellaren.activity.MainActivity;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, as the host would: mvn -q test -Dtest=Start. Starts the forum stand-in when none answers on
 * the config's port, launches MainActivity, prints each card's title and rows and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        URL url = new URL(Screens.app().configManager.config.forumModules.get(0).url);
        ForumServer server = null;
        try (Socket socket = new Socket(url.getHost(), url.getPort())) {
            System.out.println("Forum server answers at " + url);
        } catch (java.io.IOException none) {
            server = new ForumServer(url.getPort());
        }
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            CardViewNative account = activity.findViewById(R.id.card_account);
            CardViewNative forum = activity.findViewById(R.id.card_forum);
            // Only the account card is waited for; the forum card is printed in whatever state it
            // has reached by then.
            Screens.waitFor(() -> account.getVisibility() == View.VISIBLE);
            for (CardViewNative card : new CardViewNative[] {account, forum})
                System.out.println(Screens.title(card) + ": " + String.join(", ", Screens.rows(card)));
            View screen = activity.getWindow().getDecorView();
            // The window's measured size fixes the bitmap; native graphics mode is what makes draw
            // produce real pixels under Robolectric.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/screen.png")) {
                // The quality argument is ignored for PNG; compress returns false if the image
                // cannot be written, which fails the run.
                assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
            }
        } finally {
            // Only a server that this run started itself is stopped; one found already answering
            // is left running.
            if (server != null)
                server.stop();
        }
    }
}
