/*
 * Robolectric tests that launch MainActivity against a local forum server started per test and
 * check the account and forum cards, the menu, the colours and the intents each row opens. Each
 * test reaches the same ApplicationContext and first ForumModule that the screens use, so flags or
 * users set on them before launch or refresh change what the screen shows. Credentials are planted
 * in ForumPreferences the way a sign-in would leave them, then picked up on launch or refresh. The
 * Screens helpers read card titles and row labels, tap rows and wait for conditions.
 */
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.daily.audio.bible.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.model.forum.ForumConfig;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.model.forum.ForumUser;
import com.wellaren.util.ColorUtils;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Native graphics let the dark-theme test draw views into a bitmap and read real pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForumAccountTest {
    private ForumServer server;
    private ApplicationContext app;
    /**
     * The intent checks expect this module's id to be 1.
     */
    private ForumModule module;

    @Before
    public void startForum() throws Exception {
        server = Screens.startServer();
        app = Screens.app();
        // Index 0 matches MainActivity's choice, and the object is shared with ForumManager, so
        // edits here reach the screen.
        module = app.configManager.config.forumModules.get(0);
    }

    @After
    public void stopForum() {
        // JUnit runs this after every test, even a failing one, so no server outlives its test.
        server.stop();
    }

    private MainActivity launch() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Returns only once the forum card is visible.
        Screens.waitFor(() -> activity.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static CardViewNative card(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** What the sign-in screen leaves behind: the member's token and secret in the preferences. */
    private void storeCredentials(String member) {
        // Only the preferences change, not ForumManager's credentials; e.g. member "x" stores
        // tok-x and sec-x.
        app.forumPreferences.setToken(module, "tok-" + member);
        app.forumPreferences.setTokenSecret(module, "sec-" + member);
    }

    private static ForumConfig flags(String signUp, String guestMemberList, String guestSearch, String messages,
            String conversations) {
        ForumConfig config = new ForumConfig();
        config.signUpEnabled = signUp;
        config.guestMemberListEnabled = guestMemberList;
        config.guestSearchEnabled = guestSearch;
        config.messagesEnabled = messages;
        config.conversationsEnabled = conversations;
        return config;
    }

    private static void refresh(Activity activity, int card, List<String> rows) throws InterruptedException {
        // Presses the refresh menu item and waits until the card's row labels equal the expected
        // list exactly, in order.
        Screens.menu(activity).performIdentifierAction(R.id.menu_refresh, 0);
        Screens.waitFor(() -> Screens.rows(card(activity, card)).equals(rows));
    }

    private static SimpleDraweeView avatar(Activity activity) {
        return card(activity, R.id.card_account).findViewById(R.id.card_header_ico);
    }

    @Test
    public void guestSeesSignInSignUpPeopleAndStatistics() throws Exception {
        MainActivity activity = launch();
        assertEquals("Account", Screens.title(card(activity, R.id.card_account)));
        // A guest gets the light default avatar under the bundled config.
        assertEquals(R.drawable.default_avatar_light, avatar(activity).getController().getImageRequest().getResourceId());
        assertEquals(asList("Sign in", "Sign up"), Screens.rows(card(activity, R.id.card_account)));
        assertEquals("Forum", Screens.title(card(activity, R.id.card_forum)));
        assertEquals(asList("People", "Statistics"), Screens.rows(card(activity, R.id.card_forum)));
        // The progress view must end up GONE once loading finishes.
        Screens.waitFor(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
    }

    @Test
    public void storedCredentialsSignTheUserIn() throws Exception {
        storeCredentials("hannah");
        MainActivity activity = launch();
        // The stored credentials are expected to load the member on launch, giving the card the
        // member's name, the server's avatar url and the member rows.
        assertEquals("Hannah Reed", Screens.title(card(activity, R.id.card_account)));
        assertEquals("http://localhost:8089/avatars/2.png",
                avatar(activity).getController().getImageRequest().getSourceUri().toString());
        assertEquals(asList("Messages", "Profile", "Sign out"), Screens.rows(card(activity, R.id.card_account)));
        assertEquals(asList("People", "Statistics"), Screens.rows(card(activity, R.id.card_forum)));
    }

    @Test
    public void darkThemeAndLightActionBar() throws Exception {
        // MainActivity reads the bar colour in onCreate, so changes made here before launch take
        // effect.
        app.configManager.config.PrimaryBgColor = "DARK";
        app.configManager.config.ActionBarBgColor = "#FFEB3B";
        module.forumConfig = flags("1", "1", "0", "1", "0");
        MainActivity activity = launch();
        TextView title = card(activity, R.id.card_account).findViewById(R.id.card_header_title);
        assertEquals(app.getResources().getColor(R.color.theme_dark_title), title.getCurrentTextColor());
        assertEquals(R.drawable.default_avatar_dark, avatar(activity).getController().getImageRequest().getResourceId());
        TextView row = card(activity, R.id.card_forum).findViewById(R.id.row_label);
        assertEquals(0xFFECEFF1, row.getCurrentTextColor());
        MenuItem refresh = Screens.menu(activity).findItem(R.id.menu_refresh);
        // Black is what ColorUtils.getContrastColor returns for this bar colour, as the next test
        // checks.
        assertEquals(Color.BLACK, ((BitmapDrawable) refresh.getIcon()).getBitmap().getPixel(12, 12));
        View bar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar_container);
        android.graphics.Bitmap pixels = android.graphics.Bitmap.createBitmap(bar.getWidth(), bar.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        // Drawing the bar container into a bitmap reads the colour actually shown, not just the
        // configured string.
        bar.draw(new android.graphics.Canvas(pixels));
        assertEquals(Color.parseColor("#FFEB3B"), pixels.getPixel(2, 2));
    }

    @Test
    public void contrastColourIsWhiteOnDarkAndBlackOnLight() {
        // #3F51B5 gives (63·299 + 81·587 + 181·114) / 1000 = 87, under 128, so WHITE; #FFEB3B
        // gives (255·299 + 235·587 + 59·114) / 1000 = 220, so BLACK.
        assertEquals(Color.WHITE, ColorUtils.getContrastColor(Color.parseColor("#3F51B5")));
        assertEquals(Color.BLACK, ColorUtils.getContrastColor(Color.parseColor("#FFEB3B")));
    }

    /** The account screen of a signed-in member, hosted by an activity other than the main one. */
    private static ForumSearchActivity otherHost(MainActivity activity) throws InterruptedException {
        // Any activity can host the fragment; the search screen is used as the other host.
        ForumSearchActivity host = Robolectric.buildActivity(ForumSearchActivity.class).setup().get();
        ForumAccountFragment fragment = new ForumAccountFragment();
        // Reusing the main fragment's arguments points the copy at the same module.
        fragment.setArguments(activity.getSupportFragmentManager().findFragmentById(android.R.id.content).getArguments());
        // commitNow attaches the fragment before the wait starts.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Waiting for Sign out makes sure the member has loaded in the new host.
        Screens.waitFor(() -> Screens.rows(card(host, R.id.card_account)).contains("Sign out"));
        return host;
    }

    @Test
    public void searchShowsInMainActivityToSignedInUsersAndToGuestsWhenAllowed() throws Exception {
        // guest_search is 0, so a guest must not see search.
        module.forumConfig = flags("1", "1", "0", "1", "0");
        MainActivity activity = launch();
        assertFalse(Screens.menu(activity).findItem(R.id.menu_search).isVisible());
        storeCredentials("hannah");
        refresh(activity, R.id.card_account, asList("Messages", "Profile", "Sign out"));
        Screens.waitFor(() -> Screens.menu(activity).findItem(R.id.menu_search).isVisible());

        ForumSearchActivity host = otherHost(activity);
        // The same member in another host gets no search item, so search is tied to MainActivity.
        assertFalse(Screens.menu(host).findItem(R.id.menu_search).isVisible());
    }

    @Test
    public void submittedQueryOpensSearchAndCollapsesTheBox() throws Exception {
        MainActivity activity = launch();
        MenuItem search = Screens.menu(activity).findItem(R.id.menu_search);
        assertTrue(search.isVisible());
        assertTrue(search.expandActionView());
        ((SearchView) search.getActionView()).setQuery("psalm 23", true);
        // Submitting the query is expected to start ForumSearchActivity with the module id and
        // query, then collapse the box.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
        assertEquals("psalm 23", intent.getStringExtra("ARG_SEARCH_QUERY"));
        assertFalse(search.isActionViewExpanded());
    }

    @Test
    public void refreshAndResult111ReloadTheCards() throws Exception {
        MainActivity activity = launch();
        storeCredentials("hannah");
        refresh(activity, R.id.card_account, asList("Messages", "Profile", "Sign out"));

        // User, manager credentials and stored token are all cleared, so the reload must show a
        // guest; the stored secret is left in place.
        module.user = null;
        app.forumManager.setCredentials(null, null);
        app.forumPreferences.setToken(module, null);
        // Result code 111 with RESULT_OK is what the fragment is expected to reload on.
        activity.getSupportFragmentManager().findFragmentById(android.R.id.content)
                .onActivityResult(111, Activity.RESULT_OK, null);
        Screens.waitFor(() -> Screens.rows(card(activity, R.id.card_account)).equals(asList("Sign in", "Sign up")));
    }

    @Test
    public void rowTapsOpenTheirScreens() throws Exception {
        module.forumConfig = flags("1", "1", "1", "1", "1");
        MainActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        // Sign-in and sign-up start for a result, with request codes 3 and 7.
        Screens.tap(card(activity, R.id.card_account), "Sign in");
        ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
        assertEquals(ForumSignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
        assertEquals(3, signIn.requestCode);
        Screens.tap(card(activity, R.id.card_account), "Sign up");
        ShadowActivity.IntentForResult signUp = shadow.getNextStartedActivityForResult();
        assertEquals(ForumSignUpActivity.class.getName(), signUp.intent.getComponent().getClassName());
        assertEquals(7, signUp.requestCode);

        storeCredentials("hannah");
        // With conversations on, signing in adds a Conversations row after Messages.
        refresh(activity, R.id.card_account, asList("Messages", "Conversations", "Profile", "Sign out"));
        // Each entry names a card, a row label and the activity its tap must start.
        Object[][] taps = {{R.id.card_account, "Messages", ForumMessageActivity.class},
                {R.id.card_account, "Conversations", ForumConversationActivity.class},
                {R.id.card_account, "Profile", ForumProfileActivity.class},
                {R.id.card_forum, "People", ForumPeopleActivity.class},
                {R.id.card_forum, "Statistics", ForumStatisticsActivity.class}};
        for (Object[] tap : taps) {
            Screens.tap(card(activity, (Integer) tap[0]), (String) tap[1]);
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(((Class<?>) tap[2]).getName(), intent.getComponent().getClassName());
            assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
            // Only the Profile intent carries the member's name and id as extras.
            if (tap[1].equals("Profile")) {
                assertEquals("Hannah Reed", intent.getStringExtra("ARG_USER_NAME"));
                assertEquals("2", intent.getStringExtra("ARG_USER_ID"));
            }
        }
    }

    @Test
    public void signOutAsksThenClearsTheUserEverywhere() throws Exception {
        storeCredentials("samuel");
        MainActivity activity = launch();
        Screens.tap(card(activity, R.id.card_account), "Sign out");
        // The negative button keeps the member signed in and the stored token intact.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Samuel Ortiz", module.user.userName);
        assertEquals("tok-samuel", app.forumPreferences.getToken(module));

        Screens.tap(card(activity, R.id.card_account), "Sign out");
        // Confirming clears the stored token and secret and the manager's credentials.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> Screens.rows(card(activity, R.id.card_account)).equals(asList("Sign in", "Sign up")));
        assertNull(app.forumPreferences.getToken(module));
        assertNull(app.forumPreferences.getTokenSecret(module));
        assertFalse(app.forumManager.hasCredentials());
        // Replaying the old token must leave no user, which loadUser does only on a 401, so the
        // server has revoked it.
        app.forumManager.setCredentials("tok-samuel", "sec-samuel");
        app.forumManager.loadUser(module.id);
        assertNull(module.user);

        app.forumManager.setCredentials(null, null);
        storeCredentials("hannah");
        // Signing out from another host must clear the same stored and in-memory credentials.
        ForumSearchActivity host = otherHost(activity);
        Screens.tap(card(host, R.id.card_account), "Sign out");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> app.forumPreferences.getToken(module) == null && !app.forumManager.hasCredentials());
    }

    @Test
    public void peopleAndSignUpFollowTheFlagsAndTheUser() throws Exception {
        // sign_up and guest_member_list are 0, so a guest loses the Sign up and People rows.
        module.forumConfig = flags("0", "0", "1", "1", "0");
        MainActivity activity = launch();
        assertEquals(asList("Sign in"), Screens.rows(card(activity, R.id.card_account)));
        assertEquals(asList("Statistics"), Screens.rows(card(activity, R.id.card_forum)));
        storeCredentials("hannah");
        // A signed-in member gets People back even with guest_member_list off.
        refresh(activity, R.id.card_forum, asList("People", "Statistics"));

        // Clearing the user and the manager's credentials makes the refresh read the newly stored
        // member.
        module.user = null;
        app.forumManager.setCredentials(null, null);
        storeCredentials("levi");
        Screens.menu(activity).performIdentifierAction(R.id.menu_refresh, 0);
        Screens.waitFor(() -> Screens.title(card(activity, R.id.card_account)).equals("Levi Barnes"));
        // This second member is expected to get no People row.
        assertEquals(asList("Statistics"), Screens.rows(card(activity, R.id.card_forum)));
    }

    /**
     * Stopping the server first proves loadUser makes no request when there are no credentials,
     * yet still clears the preset user.
     */
    @Test
    public void userLoadWithoutCredentialsCallsNoServerAndLeavesAGuest() throws Exception {
        module.user = new ForumUser();
        server.stop();
        app.forumManager.loadUser(module.id);
        assertNull(module.user);
    }
}
