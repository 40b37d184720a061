/*
 * Robolectric tests for the main and search screens against a local ApiServer built over a
 * temporary folder. Both API base-address properties point at that server, so Google and 4shared
 * requests stay local. waitFor lets the background loads finish, and page reads what a result page
 * ended up showing. One test runs the full OAuth round trip through the stub before checking the
 * tabs.
 */
package com.lanvotix.downloader;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.lanvotix.downloader.activity.MainActivity;
import com.lanvotix.downloader.activity.Search;
import com.lanvotix.downloader.activity.Setting;
import com.lanvotix.downloader.utils.SmartPreferences;
import com.lanvotix.stub.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;
    private Context app = RuntimeEnvironment.getApplication();
    private ActivityController<Search> controller;

    @Before
    public void startServer() throws Exception {
        // Two names contain "moon" and one does not.
        String[] names = {"Moon River.mp3", "Blue Moon.mp3", "Sun.mp3"};
        for (int i = 0; i < names.length; i++) {
            // Each file gets a distinct modification time, 1000000 ms apart.
            folder.newFile(names[i]).setLastModified((i + 1) * 1000000L);
        }
        server = new ApiServer(0, folder.getRoot());
        // Set before any activity is built, so SearchGoogle and SmartLogin.api read the local
        // address.
        System.setProperty("api.google", server.address());
        System.setProperty("api.4shared", server.address());
    }

    @After
    public void stopServer() {
        // Stopped after each test, so every test starts with a fresh server.
        server.stop();
    }

    private void waitFor(Callable<Boolean> done) throws Exception {
        // Polls up to 500 times, 10 ms apart (about 5 seconds), idling the main looper each time
        // so pending onPostExecute calls run.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition never became true within the time allowed.
        assertTrue(done.call());
    }

    private Search search(String query) {
        // The controller is kept so a test can recreate the activity.
        return (controller = Robolectric.buildActivity(Search.class, new Intent(app, Search.class).putExtra("query", query)).setup()).get();
    }

    /*-- The page with this "position" once loaded: its names, then its message if shown --*/
    private List<String> page(Search search, int position) throws Exception {
        View view = null;
        for (Fragment fragment : search.getSupportFragmentManager().getFragments()) {
            // If several fragments carry the position, the last one wins; if none does, view stays
            // null and the lookup below fails.
            view = fragment.getArguments().getInt("position") == position ? fragment.getView() : view;
        }
        ListView list = view.findViewById(R.id.list);
        // The adapter is only set in onPostExecute, so a non-null adapter means the load has
        // finished.
        waitFor(() -> list.getAdapter() != null);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            shown.add((String) list.getItemAtPosition(i));
        }
        TextView message = (TextView) view.findViewById(R.id.message);
        // The message is added only when visible, so a successful page returns just the names.
        if (message.getVisibility() == View.VISIBLE) {
            shown.add(message.getText().toString());
        }
        return shown;
    }

    private String text(Search search, int id) {
        return ((TextView) search.findViewById(id)).getText().toString();
    }

    private void signIn() throws Exception {
        Search search = search("moon");
        // Without a stored token, Search is expected to show this error and then start an activity
        // for the sign-in.
        assertEquals(app.getString(R.string.general_error, "token null or empty"), text(search, R.id.textinfo));
        waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        // The browser: the authorize page redirects to the app's callback
        HttpURLConnection authorize = (HttpURLConnection) new URL(shadowOf(search).getNextStartedActivity().getDataString()).openConnection();
        // Redirects are turned off so the Location header, which holds the callback with its
        // verifier, can be read.
        authorize.setInstanceFollowRedirects(false);
        // A MainActivity opened with callback data runs SmartLogin's finishing step.
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(authorize.getHeaderField("Location")))).setup();
        // The token is written in onPostExecute, so the test waits for it.
        waitFor(() -> new SmartPreferences(app).get_oauth_token() != null);
    }

    @Test
    public void signInThenTabsListResults() throws Exception {
        signIn();
        Search search = search("moon");
        assertEquals("Search: moon", ((Toolbar) search.findViewById(R.id.toolbar)).getTitle());
        TabLayout tabs = (TabLayout) search.findViewById(R.id.tabLayout);
        assertEquals("Music", tabs.getTabAt(2).getText());
        // The first page loads itself, so no tab selection is needed.
        assertEquals(Arrays.asList("Moon River.mp3", "Blue Moon.mp3"), page(search, 0));
        tabs.getTabAt(1).select();
        assertEquals(Arrays.asList("Blue Moon.mp3", "Moon River.mp3"), page(search, 1));
        // Recreating checks that the tabs still load results afterwards.
        search = controller.recreate().get();
        ((TabLayout) search.findViewById(R.id.tabLayout)).getTabAt(2).select();
        // After recreation, selecting tab 2 is expected to show the page whose position is 3.
        assertEquals(Arrays.asList("Moon River.mp3", "Blue Moon.mp3"), page(search, 3));
    }

    @Test
    public void noResultAndRefusedRequestShowMessages() throws Exception {
        // A token the stub does not know should make the signed 4shared request fail.
        new SmartPreferences(app).update_oauth_token("unknown");
        new SmartPreferences(app).update_oauth_token_secret("unknown");
        Search search = search("rain");
        // Nothing matches "rain", so the Google page shows only the "No result" message.
        assertEquals(Arrays.asList("No result"), page(search, 0));
        ((TabLayout) search.findViewById(R.id.tabLayout)).getTabAt(2).select();
        // The refused request shows the error text built from the exception, with an empty list.
        assertEquals(Arrays.asList(app.getString(R.string.general_error, "java.io.IOException: HTTP 401")), page(search, 3));
    }

    @Test
    public void emptyQueryShowsErrorWithoutTabs() {
        Search search = search("");
        assertEquals(app.getString(R.string.general_error, "query null or empty"), text(search, R.id.textinfo));
        assertEquals(View.GONE, search.findViewById(R.id.viewPager).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.tabLayout).getVisibility());
    }

    @Test
    public void offlineShowsNoInternetOnly() {
        // A null active network makes isOnline report offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Search search = search("moon");
        assertEquals(View.VISIBLE, search.findViewById(R.id.noinet).getVisibility());
        assertEquals(0, ((TabLayout) search.findViewById(R.id.tabLayout)).getTabCount());
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        // Setting is expected to hide its content while offline too.
        assertEquals(View.GONE, setting.findViewById(R.id.nestedScroll).getVisibility());
    }

    @Test
    public void searchButtonOpensSearchWithQuery() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.query)).setText("blue moon");
        main.findViewById(R.id.buttonSearch).performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Search.class.getName(), next.getComponent().getClassName());
        // The extra carries the field's text exactly as typed.
        assertEquals("blue moon", next.getStringExtra("query"));
    }

    @Test
    public void menuOpensSettingAndUpCloses() {
        Search search = search(null);
        shadowOf(Looper.getMainLooper()).idle();
        // menu.add(title) gives its item id 0, so this triggers the Setting item through its
        // intent.
        assertTrue(((Toolbar) search.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(0, 0));
        assertEquals(Setting.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());

        // The Up button is expected to finish the screen.
        search.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(search.isFinishing());
    }

    @Test
    public void screensAfterMainShowAds() {
        // Built first so that MainActivity.googleLibs exists before Search starts.
        Robolectric.buildActivity(MainActivity.class).setup();
        Search search = search(null);

        AdView banner = (AdView) ((LinearLayout) search.findViewById(R.id.adView)).getChildAt(0);
        assertEquals("Ad", banner.getText().toString());
        // Both the banner and the interstitial, shown here as an alert dialog, are expected to
        // read "Ad".
        assertEquals("Ad", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
