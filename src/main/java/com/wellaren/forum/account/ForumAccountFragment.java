/*
 * Shows a forum module's account screen as two card lists: an account card whose rows depend on
 * the sign-in state, and a forum card with people and statistics rows. When the host activity is
 * created, the fragment reads the module id, looks up that module's session object and hides both
 * cards. It then starts a CardsLoadTask, which loads the forum config and user if they are
 * missing. If the manager has no credentials, it first restores the stored token pair. When the
 * task ends, it builds fresh cards, shows them, rebuilds the options menu and fades out the
 * progress bar. Row clicks, search submits and the sign-out dialog open activities or change the
 * session, and every launched activity receives the module id.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.daily.audio.bible.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own search listener, so the submit and close callbacks below run only after
 * onCreateOptionsMenu has attached them to a visible search item.
 */
public final class ForumAccountFragment extends BaseFragment
        implements android.support.v7.widget.SearchView.OnCloseListener,
        android.support.v7.widget.SearchView.OnQueryTextListener {

    /**
     * Assigned only in the visible-search branch of onCreateOptionsMenu, so it stays null when
     * search is hidden.
     */
    private SearchView searchView;
    /**
     * The module object that both cards read for user, forumConfig and feature flags; the cards
     * show whatever state it holds once the load task has run.
     */
    private ForumModule session;
    /**
     * Set on every menu build; onQueryTextSubmit collapses it after starting a search.
     */
    protected MenuItem searchItem = null;
    /**
     * Read from the "ARG_MODULE_ID" argument and passed on as the same extra to every activity
     * this screen opens.
     */
    protected long moduleId;
    /**
     * The most recent load task; refresh checks its status so a second load is not started while
     * one is still running.
     */
    private CardsLoadTask loadTask;
    protected ApplicationContext appContext;
    /**
     * Card views hidden in onActivityCreated and shown once the first load finishes.
     */
    private CardViewNative accountCard;
    private CardViewNative forumCard;

    public ForumAccountFragment() {
    }

    /**
     * The options menu has to be enabled here, or onCreateOptionsMenu is never called; the cast
     * requires the application object to be an ApplicationContext.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        appContext = (ApplicationContext) this.getActivity().getApplicationContext();
    }

    /**
     * Only the exact, case-sensitive value "DARK" selects the dark layout; any other value,
     * including "dark", selects the light one.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
            return inflater.inflate(R.layout.forum_account_dark, null);
        else
            return inflater.inflate(R.layout.forum_account_light, null);
    }

    /**
     * Requires arguments carrying "ARG_MODULE_ID"; without a bundle, getArguments() returns null
     * and the call throws.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        moduleId = this.getArguments().getLong("ARG_MODULE_ID");
        this.session = appContext.forumManager.getModule(moduleId);
        // The cards are looked up through the activity rather than this fragment's view, so their
        // ids must be unique within the activity layout.
        accountCard = (CardViewNative) this.getActivity().findViewById(R.id.card_account);
        accountCard.setVisibility(View.GONE);
        forumCard = (CardViewNative) this.getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);
        // A fresh load starts each time the host activity is created, and the cards stay hidden
        // until it posts.
        loadTask = new CardsLoadTask();
        loadTask.execute(new Void[0]);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu items are inflated before the try, so any failure below leaves the items in
        // place with their default icons and visibility.
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_browse_option_menu, menu);

        try {
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            searchItem = menu.findItem(R.id.menu_search);

            // && binds tighter than ||, so search is hidden when guest search is off and nobody is
            // signed in, or when the host is not MainActivity. Example: guest search allowed,
            // signed out, MainActivity host gives a visible item; signed in but a different host
            // gives a hidden item.
            if (!session.allowsGuestSearch() && !session.isSignedIn()
                    || !(this.getActivity() instanceof MainActivity)) {
                searchItem.setVisible(false);
            } else {
                searchItem.setVisible(true);
                searchView = (SearchView) searchItem.getActionView();

                // A failure while configuring the search view is logged here, so the icon
                // colouring below still runs.
                try {
                    searchView.setIconifiedByDefault(true);
                    searchView.setQueryHint(getString(R.string.search_hint));
                    // Searchable info comes from the host activity's component, so the search view
                    // uses whatever searchable setup that activity declares.
                    SearchManager sm = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
                    if (null != sm) {
                        SearchableInfo info = sm.getSearchableInfo(this.getActivity().getComponentName());
                        searchView.setSearchableInfo(info);
                    }

                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            }

            // Icons follow the contrast of the configured action bar colour. A white contrast
            // picks the white icons and any other result picks the black ones. An unparsable
            // colour string makes parseColor throw, and the outer catch logs it, leaving the
            // default icons.
            int color = ColorUtils.getContrastColor(Color.parseColor(appContext.configManager.config.ActionBarBgColor));
            if (color == Color.WHITE) {
                refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
                searchItem.setIcon(R.drawable.ic_search_white_24dp);
            } else {
                refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
                searchItem.setIcon(R.drawable.ic_search_black_24dp);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Only the refresh item is handled here; every item, refresh included, is still passed to
        // super and its result is returned.
        switch (item.getItemId()) {
            case R.id.menu_refresh: {
                // A refresh tap while the current load is unfinished is ignored; a new task starts
                // only when none exists or the last one reports FINISHED.
                if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED) {
                    loadTask = new CardsLoadTask();
                    loadTask.execute(new Void[0]);
                }
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 111 reloads the cards whatever the result code; other codes are ignored
        // here.
        switch (requestCode) {
            case 111: {
                loadTask = new CardsLoadTask();
                loadTask.execute(new Void[0]);
                break;
            }
        }
    }

    /**
     * Returning false lets the SearchView run its default close behaviour of clearing and
     * collapsing itself.
     */
    @Override
    public final boolean onClose() {
        return false;
    }

    /**
     * Hands the query to a separate search activity, started from the application context with the
     * module id and raw query as extras. Returning true marks the submit as handled, so the
     * SearchView fires no search intent of its own.
     */
    @Override
    public final boolean onQueryTextSubmit(String query) {
        Intent intent = new Intent(appContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        appContext.startActivity(intent);
        searchItem.collapseActionView();
        return true;
    }

    /**
     * Returning false leaves typing to the SearchView's default handling; no live filtering
     * happens here.
     */
    @Override
    public final boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Performs the server side of sign-out off the UI thread, after the dialog has already cleared
     * the local user and the stored tokens.
     */
    private final class SignOutTask extends BackgroundTask {
        private boolean signedOut;

        @Override
        protected final void onPostExecute(Object result) {
            try {
                // The isAdded check ends the post step when the fragment is detached; the result
                // of the sign-out call is kept in signedOut but does not change anything here.
                if (!isAdded())
                    return;
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final Object doInBackground() {
            // Both manager token fields are cleared after the server call whatever it returned, so
            // the manager keeps no credentials for this session.
            signedOut = appContext.forumManager.signOut(moduleId);
            appContext.forumManager.token = null;
            appContext.forumManager.tokenSecret = null;
            return null;
        }

        @Override
        protected final void onCancelled() {

        }

        @Override
        protected final void onPreExecute() {

        }
    }

    /**
     * Loads the missing session data in the background, then rebuilds both cards on the post step.
     */
    private final class CardsLoadTask extends BackgroundTask {

        private CardsLoadTask() {

        }

        /**
         * The Boolean from loadAccount is not checked, so the cards are rebuilt even after a
         * failed load and show whatever the session holds at that point.
         */
        @Override
        protected final void onPostExecute(Object result) {
            // The task can outlive the fragment; once it is detached, getString and getActivity
            // would fail, so the post step ends early.
            if (!isAdded())
                return;

            // A new card object is built on each run. The first run attaches it with setCard and
            // later runs swap it in with replaceCard on the same view.
            AccountCard accountCard = new AccountCard(appContext);
            accountCard.init();
            if (ForumAccountFragment.this.accountCard.getCard() == null)
                ForumAccountFragment.this.accountCard.setCard(accountCard);
            else
                ForumAccountFragment.this.accountCard.replaceCard(accountCard);

            ForumAccountFragment.this.accountCard.setVisibility(View.VISIBLE);

            // The forum card is rebuilt the same way, so its people row reflects the freshly
            // loaded config and sign-in state.
            ForumCard forumCard = new ForumCard(appContext);
            forumCard.init();
            if (ForumAccountFragment.this.forumCard.getCard() == null)
                ForumAccountFragment.this.forumCard.setCard(forumCard);
            else
                ForumAccountFragment.this.forumCard.replaceCard(forumCard);

            ForumAccountFragment.this.forumCard.setVisibility(View.VISIBLE);
            // The search item's rule reads the config and user loaded here, so the menu is built again.
            ForumAccountFragment.this.getActivity().supportInvalidateOptionsMenu();

            // The progress bar fades out instead of hiding at once, and FadeOutListener hides it
            // when the fade ends; any view or animation failure is logged without touching the
            // cards.
            try {
                if (getView() != null) {
                    ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                    Animation anim = AnimationUtils.loadAnimation(ForumAccountFragment.this.getActivity(), R.anim.fade_out_fast);
                    anim.setAnimationListener(new FadeOutListener(progressBar));
                    progressBar.startAnimation(anim);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final Object doInBackground() {
            // Runs in the task's background step, since config and user loading go through the
            // forum manager.
            return loadAccount();
        }

        @Override
        protected final void onCancelled() {

        }

        /**
         * Loads only what is missing: config when forumConfig is null, and the user when user is
         * null. A signed-in session with a user already present is not reloaded by refresh.
         * Example: a first open with a stored token first calls loadConfig, then restores the
         * token and secret into the manager and then calls loadUser. Any exception is logged and
         * gives false.
         */
        private Boolean loadAccount() {
            try {
                if (ForumAccountFragment.this.session.forumConfig == null) {
                    appContext.forumManager.loadConfig(moduleId);
                }

                if (ForumAccountFragment.this.session.user == null) {
                    // Stored credentials are used only when the manager holds none, so credentials
                    // already in the manager are not replaced by the stored ones.
                    if (!appContext.forumManager.hasCredentials()) {
                        String token = appContext.forumPreferences.getToken(session);
                        String tokenSecret = appContext.forumPreferences.getTokenSecret(session);
                        appContext.forumManager.setCredentials(token, tokenSecret);
                    }

                    appContext.forumManager.loadUser(moduleId);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                return false;
            }
            return true;
        }

        /**
         * Runs before the load; if the view is not yet created, getView returns null and the
         * resulting exception is logged, leaving the bar unchanged.
         */
        @Override
        protected final void onPreExecute() {
            try {
                ((ProgressBar) getView().findViewById(R.id.progress)).setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }
    }

    /**
     * Account card; its header and rows are chosen from the session's sign-in state whenever the
     * card is built.
     */
    public final class AccountCard extends CardWithList {
        private List<ListObject> items;

        public AccountCard(Context context) {
            super(context);
        }

        /**
         * The header falls back to the generic account title, with no image URL, when nobody is
         * signed in or the user name is empty; otherwise it shows the user name and avatar URL.
         */
        @Override
        protected final CardHeader initCardHeader() {
            AccountHeader header = new AccountHeader(mContext);

            if (!session.isSignedIn() || TextUtils.isEmpty(session.user.userName)) {
                header.mTitle = getString(R.string.account);
            } else {
                header.mTitle = session.user.userName;
                header.imageUrl = session.user.avatarUrl;
            }

            return header;
        }

        @Override
        protected final void initCard() {
            // With the empty view off, the card shows only its header when no rows are produced.
            setUseEmptyView(false);
        }

        /**
         * Rows are added in a fixed order. Signed out gives Sign in, then Sign up if enabled.
         * Signed in gives Messages and Conversations where supported, then Profile and Sign out.
         * Example: signed in with messages supported and conversations not gives Messages,
         * Profile, Sign out.
         */
        @Override
        protected final List<ListObject> initChildren() {
            items = new ArrayList<ListObject>();

            if (!session.isSignedIn()) {
                AccountCard.AccountRow row = new AccountRow(this);
                row.label = getString(R.string.sign_in);
                row.action = "SIGNIN";
                row.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(row);
            }

            boolean allowRegistration = false;

            // Sign-up needs a loaded config whose signUpEnabled is exactly "1"; a null config, a
            // null flag or any other value hides the row.
            if (!session.isSignedIn()) {
                if (session.forumConfig != null && session.forumConfig.signUpEnabled != null
                        && session.forumConfig.signUpEnabled.equals("1"))
                    allowRegistration = true;
            }

            if (allowRegistration) {
                AccountCard.AccountRow row = new AccountRow(this);
                row.label = getString(R.string.sign_up);
                row.action = "SIGNUP";
                row.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(row);
            }

            if (session.isSignedIn() && session.supportsMessages()) {
                AccountCard.AccountRow row = new AccountRow(this);
                row.label = getString(R.string.messages);
                row.action = "MESSAGE";
                row.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(row);
            }

            if (session.isSignedIn() && session.supportsConversations()) {
                AccountCard.AccountRow row = new AccountRow(this);
                row.label = getString(R.string.conversations);
                row.action = "CONVERSATION";
                row.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(row);
            }

            if (session.isSignedIn()) {
                AccountCard.AccountRow row = new AccountRow(this);
                row.label = getString(R.string.profile);
                row.action = "PROFILE";
                row.iconRes = R.drawable.ic_account_circle_grey600_48dp;
                items.add(row);
            }

            if (session.isSignedIn()) {
                AccountCard.AccountRow row = new AccountRow(this);
                row.label = getString(R.string.sign_out);
                row.action = "SIGNOUT";
                row.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(row);
            }

            return items;
        }

        /**
         * Binds one row into the item layout from getChildLayoutId; every icon gets the same fixed
         * tint, with alpha 200 over one blue shade.
         */
        @Override
        public final View setupChildView(ListObject row, View convertView) {
            TextView mLabel = (TextView) convertView.findViewById(R.id.row_label);
            TextView mValue = (TextView) convertView.findViewById(R.id.row_value);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            AccountRow r = (AccountRow) row;
            mLabel.setText(r.label);
            mValue.setText(r.value);
            icon.setImageResource(r.iconRes);
            icon.setColorFilter(Color.argb(200, 60, 178, 239));
            return convertView;
        }

        /**
         * The row layout follows the same exact "DARK" test as the fragment layout.
         */
        @Override
        public final int getChildLayoutId() {
            if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
                return R.layout.forum_account_cardwithlist_item_dark;
            else
                return R.layout.forum_account_cardwithlist_item_light;
        }

        /**
         * Holds one row's text, icon and action string. Clicks are dispatched by exact string
         * match on action, so the values set in initChildren must match the checks below.
         */
        public final class AccountRow extends DefaultListObject {
            public String label;
            public String value;
            public int iconRes;
            public String action;

            public AccountRow(Card card) {
                super(card);
                setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public final void onItemClick(ListObject row) {
                        // The cast holds because this card's list is filled only with AccountRow
                        // objects from initChildren.
                        AccountCard.AccountRow accountRow = (AccountCard.AccountRow) row;

                        // Most branches start the target activity from the application context
                        // with just the module id; a row whose action matches no branch does
                        // nothing.
                        if (accountRow.action.equals("MESSAGE")) {
                            Intent intent = new Intent(appContext, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (accountRow.action.equals("CONVERSATION")) {
                            Intent intent = new Intent(appContext, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (accountRow.action.equals("SETTINGS")) {
                            Intent intent = new Intent(appContext, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (accountRow.action.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (accountRow.action.equals("PROFILE")) {
                            // Sign-in is checked again at click time, and only a signed-in session
                            // passes its user name and id to the profile screen.
                            if (session.isSignedIn()) {
                                Intent intent = new Intent(appContext, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", session.user.userName);
                                intent.putExtra("ARG_USER_ID", session.user.userId);
                                appContext.startActivity(intent);
                            }
                        } else if (accountRow.action.equals("SIGNIN")) {
                            // Sign-in and sign-up go through the host activity's
                            // startActivityForResult with request codes 3 and 7, so their results
                            // arrive at the activity's onActivityResult.
                            Intent intent = new Intent(appContext, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            ForumAccountFragment.this.getActivity().startActivityForResult(intent, 3);
                        } else if (accountRow.action.equals("SIGNUP")) {
                            Intent intent = new Intent(appContext, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            ForumAccountFragment.this.getActivity().startActivityForResult(intent, 7);
                        } else if (accountRow.action.equals("SIGNOUT")) {
                            // Sign-out asks for confirmation first; the negative button has no
                            // listener, so it only dismisses the dialog.
                            new AlertDialog.Builder(ForumAccountFragment.this.getActivity())
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public final void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    // Order matters. The local user and stored token are
                                                    // cleared at once, so the next card build shows the
                                                    // signed-out rows. The server sign-out then runs off
                                                    // the UI thread, and a MainActivity host is told last.
                                                    session.user = null;
                                                    // The stored token and secret for this session are
                                                    // cleared as well, so the next credential restore in
                                                    // loadAccount has no stored pair to read.
                                                    appContext.forumPreferences.setToken(session, null);
                                                    appContext.forumPreferences.setTokenSecret(session, null);
                                                    SignOutTask task = new SignOutTask();
                                                    task.execute(new Void[0]);
                                                    // Only a MainActivity host is told about the
                                                    // sign-out; other hosts get no callback.
                                                    if (ForumAccountFragment.this.getActivity() instanceof MainActivity)
                                                        ((MainActivity) ForumAccountFragment.this.getActivity()).onSignOut();
                                                }

                                            })
                                    .setNegativeButton(getString(R.string.no), null)
                                    .show();
                        }
                    }
                });
            }
        }

        /**
         * Header with an avatar and a title, both themed by the same "DARK" test used across the
         * fragment.
         */
        public final class AccountHeader extends CardHeader {
            public String imageUrl;

            public AccountHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void setupInnerViewElements(View view) {
                // Nothing is bound when the card library passes a null view.
                if (view == null)
                    return;

                SimpleDraweeView avatar = (SimpleDraweeView) view
                        .findViewById(R.id.card_header_ico);
                // The avatar view may be absent from the layout. An empty URL loads the theme's
                // default avatar drawable, and a non-empty one is loaded from the parsed URI.
                // Passing the old controller lets the image library reuse it rather than build one
                // from scratch.
                if (avatar != null) {
                    try {
                        if (TextUtils.isEmpty(imageUrl)) {
                            if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                                avatar.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build())
                                        .setAutoPlayAnimations(false)
                                        .setOldController(avatar.getController())
                                        .build());
                            } else {
                                avatar.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build())
                                        .setAutoPlayAnimations(false)
                                        .setOldController(avatar.getController())
                                        .build());
                            }
                        } else {
                            avatar.setController(Fresco.newDraweeControllerBuilder()
                                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl))
                                            .build())
                                    .setAutoPlayAnimations(false)
                                    .setOldController(avatar.getController())
                                    .build());
                        }
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                    }
                }

                // The title is set only when the layout contains the title view, and its colour
                // comes from the theme's title colour resource.
                TextView title = (TextView) view.findViewById(R.id.card_header_title);
                if (title != null) {
                    title.setText(mTitle);

                    if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                        title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                    } else {
                        title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }
    }

    /**
     * Forum card with a conditional people row and a statistics row; like the account card, it is
     * rebuilt on every load.
     */
    public final class ForumCard extends CardWithList {
        private List<ListObject> items;

        public ForumCard(Context context) {
            super(context);
        }

        @Override
        protected final CardHeader initCardHeader() {
            // No image URL is assigned here, so ForumHeader takes its empty-URL branch and hides
            // the icon.
            ForumHeader header = new ForumHeader(mContext);
            header.mTitle = getString(R.string.forum);
            return header;
        }

        @Override
        protected final void initCard() {
            // The empty view is turned off here as well, though the statistics row means this card
            // always has at least one row.
            setUseEmptyView(false);
        }

        @Override
        protected final List<ListObject> initChildren() {
            items = new ArrayList<ListObject>();

            // The people list needs the forum config, no restriction, and either the "1" flag or a signed-in user
            boolean showPeople = session.forumConfig != null && !session.isRestricted()
                    && (session.forumConfig.guestMemberListEnabled != null
                    && session.forumConfig.guestMemberListEnabled.equals("1")
                    || session.isSignedIn());

            // Example: a config whose guestMemberListEnabled is "0", no restriction and a
            // signed-in user gives the row; a null config hides it whatever the sign-in state.
            if (showPeople) {
                ForumCard.ForumRow row = new ForumRow(this);
                row.label = getString(R.string.people);
                row.action = "PEOPLE";
                row.iconRes = R.drawable.ic_group_grey600_48dp;
                items.add(row);
            }


            // Added unconditionally, after any people row.
            ForumCard.ForumRow statisticsRow = new ForumRow(this);
            statisticsRow.label = getString(R.string.statistics);
            statisticsRow.action = "STATISTICS";
            statisticsRow.iconRes = R.drawable.ic_view_list_grey600_18dp;
            items.add(statisticsRow);

            return items;
        }

        /**
         * Same binding and tint as the account rows, but it casts to ForumRow, so it needs this
         * card's own row type.
         */
        @Override
        public final View setupChildView(ListObject row, View convertView) {
            TextView mLabel = (TextView) convertView.findViewById(R.id.row_label);
            TextView mValue = (TextView) convertView.findViewById(R.id.row_value);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            ForumRow r = (ForumRow) row;
            mLabel.setText(r.label);
            mValue.setText(r.value);
            icon.setImageResource(r.iconRes);
            icon.setColorFilter(Color.argb(200, 60, 178, 239));
            return convertView;
        }

        @Override
        public final int getChildLayoutId() {
            // Shares the account card's row layouts, so both cards' rows look alike under each
            // theme.
            if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
                return R.layout.forum_account_cardwithlist_item_dark;
            else
                return R.layout.forum_account_cardwithlist_item_light;
        }

        /**
         * Click actions are matched by exact string, so the values set in initChildren() must stay in
         * step with the checks here.
         */
        public final class ForumRow extends DefaultListObject {
            public String label;
            public String value;
            public int iconRes;
            public String action;

            /**
             * Each row sets its own click listener. Only "STATISTICS" and "PEOPLE" open an
             * activity, each with the module id, and any other action is ignored.
             */
            public ForumRow(Card card) {
                super(card);
                setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public final void onItemClick(ListObject row) {
                        ForumCard.ForumRow forumRow = (ForumCard.ForumRow) row;

                        if (forumRow.action.equals("STATISTICS")) {
                            Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (forumRow.action.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        }
                    }
                });
            }
        }

        /**
         * Unlike the account header, an empty image URL hides the icon instead of showing a
         * default avatar.
         */
        public final class ForumHeader extends CardHeader {
            public String imageUrl;

            public ForumHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void setupInnerViewElements(View view) {
                if (view == null)
                    return;

                SimpleDraweeView avatar = (SimpleDraweeView) view
                        .findViewById(R.id.card_header_ico);
                if (avatar != null) {
                    // An empty or null URL sets the icon to GONE, so the title takes its space in
                    // the header.
                    if (TextUtils.isEmpty(imageUrl)) {
                        avatar.setVisibility(View.GONE);
                    } else {
                        try {
                            avatar.setController(Fresco.newDraweeControllerBuilder()
                                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl))
                                            .build())
                                    .setAutoPlayAnimations(false)
                                    .setOldController(avatar.getController())
                                    .build());
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                    }
                }

                // Title text and theme colour are applied as in the account header.
                TextView title = (TextView) view.findViewById(R.id.card_header_title);
                if (title != null) {
                    title.setText(mTitle);

                    if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                        title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                    } else {
                        title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }
    }

    /**
     * Used by the load task's fade-out. A view animation does not change the view's visibility, so
     * without this listener the progress bar would reappear once the fade ended.
     */
    final class FadeOutListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public FadeOutListener(ProgressBar progressBar) {
            this.progressBar = progressBar;

        }

        @Override
        public final void onAnimationStart(Animation animation) {

        }

        @Override
        public final void onAnimationRepeat(Animation animation) {

        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            // Hides the bar only after the fade has run to its end.
            progressBar.setVisibility(View.GONE);
        }
    }

}
