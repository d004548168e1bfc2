/*
 * Drives MainPage under Robolectric against the local news server from NewsServerTest. Each test
 * builds the screen, lets Volley answers reach the main looper through waitFor, and then checks
 * the list, paging, refresh, error dialogs, search, app links, menu, the back-press rating dialog
 * and ads. startWithNews is shared with NewsDetailsTest to reach a loaded home list.
 */
package com.garsavan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garsavan.R;
import com.garsavan.utils.MyApplication;
import com.garsavan.utils.SharedPreference;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.util.ReflectionHelpers;

public class MainPageTest extends NewsServerTest {

    static MainPage startWithNews() throws InterruptedException {
        MainPage activity = Robolectric.buildActivity(MainPage.class).setup().get();
        // The first page is in once the adapter holds 12 items; waitFor fails the test if that
        // takes more than 200 polls of 50 ms.
        waitFor(() -> activity.recyclerView.getAdapter().getItemCount() == 12);
        return activity;
    }

    static void scrollToBottom(MainPage activity) {
        NestedScrollView scroll = activity.nestedScrollView;
        // Content height minus viewport height is the largest scroll offset, so this lands exactly
        // at the bottom, where the screen asks for its next page.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
    }

    @Test
    public void startShowsFirstPageOfCategory3() throws Exception {
        MainPage activity = startWithNews();
        View row = activity.recyclerView.getChildAt(0);
        // The row image comes from its own image request, so the test waits for the drawable
        // instead of reading it as soon as the list fills.
        waitFor(() -> ((ImageView) row.findViewById(R.id.image)).getDrawable() != null);
        assertEquals("शहर में नई मेट्रो लाइन शुरू", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("2026-12-17T09:30:00", ((TextView) row.findViewById(R.id.time)).getText().toString());
        assertFalse(activity.swipeRefreshLayout.isRefreshing());
        // Advances the main looper's clock by 200 ms so that work posted with a delay runs before
        // adSeen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.adSeen);
    }

    @Test
    public void scrollingToBottomAppendsPagesUntilOneIsEmpty() throws Exception {
        MainPage activity = startWithNews();
        scrollToBottom(activity);
        // One appended page adds 6 rows, taking 12 to 18.
        waitFor(() -> activity.recyclerView.getAdapter().getItemCount() == 18);
        scrollToBottom(activity);
        // The second bottom scroll gets an empty page; the wait ends once page reads 3 and both
        // the loading flag and the spinner are off.
        waitFor(() -> activity.page == 3 && !activity.isLoadingAgain && !activity.swipeRefreshLayout.isRefreshing());
        scrollToBottom(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // A third scroll after the empty page changes nothing: still 18 rows and page 3.
        assertEquals(18, activity.recyclerView.getAdapter().getItemCount());
        assertEquals(3, (int) activity.page);
    }

    @Test
    public void pullToRefreshReloadsFromPageOne() throws Exception {
        MainPage activity = startWithNews();
        scrollToBottom(activity);
        waitFor(() -> activity.recyclerView.getAdapter().getItemCount() == 18);
        // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
        // reflection and called directly instead of faking a swipe.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(activity.swipeRefreshLayout, "mListener");
        pull.onRefresh();
        waitFor(() -> activity.recyclerView.getAdapter().getItemCount() == 12);
        // After the refresh only the first page's 12 rows remain, and page is 2, the same value
        // that a fresh start leaves.
        assertEquals(2, (int) activity.page);
    }

    @Test
    public void loadErrorShowsErrorDialog() throws Exception {
        // Set before the screen is built, so that its very first request goes to a port where
        // nothing listens.
        System.setProperty("news.server", closedServer());
        MainPage activity = Robolectric.buildActivity(MainPage.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The dialog shows the Volley error's text, which names the refused connection.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("ConnectException"));
        assertFalse(activity.swipeRefreshLayout.isRefreshing());
    }

    @Test
    public void laterPageErrorLetsNextScrollRetry() throws Exception {
        MainPage activity = startWithNews();
        // Only the next page's request fails; the 12 rows already shown stay.
        System.setProperty("news.server", closedServer());
        scrollToBottom(activity);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        System.setProperty("news.server", address);
        // Scrolling to the top first makes the next bottom scroll a real change of position, so
        // the screen sees the bottom again and retries.
        activity.nestedScrollView.scrollTo(0, 0);
        scrollToBottom(activity);
        waitFor(() -> activity.recyclerView.getAdapter().getItemCount() == 18);
    }

    @Test
    public void searchOpensBrowserWithTypedUrlOrSearch() {
        MainPage activity = Robolectric.buildActivity(MainPage.class).setup().get();
        SharedPreference preferences = MyApplication.getAppSharedPreference();
        activity.searchUrlEt.setText("मौसम समाचार");
        // IME_ACTION_DONE runs the field's editor-action handler, the keyboard's counterpart of
        // the search button.
        activity.searchUrlEt.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), browser.getComponent().getClassName());
        // Text without a scheme becomes a search query URL, stored in LAST_CALLED_URL for
        // WebViewActivity to read.
        assertEquals("https://www.google.com/search?query=मौसम समाचार", preferences.getString("LAST_CALLED_URL"));
        // TAB_ID counts the opened tabs: 1 after the first search, 2 after the second.
        assertEquals("1", preferences.getString("TAB_ID"));

        activity.searchUrlEt.setText("http://example.org/page");
        activity.search_button.performClick();
        browser = shadowOf(activity).getNextStartedActivity();
        assertEquals("2", preferences.getString("TAB_ID"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, browser).setup().get();
        // A typed URL with a scheme is stored and loaded unchanged.
        assertEquals("http://example.org/page", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        activity.searchUrlEt.setText("");
        activity.search_button.performClick();
        activity.searchUrlEt.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // With empty text neither the button nor the keyboard action starts a screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void appLinkOpensInBrowser() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://aaj-ki-taza-khabar.com/khabar-2/"));
        link.addCategory(Intent.CATEGORY_BROWSABLE);
        link.setPackage("com.garsavan");
        MainPage activity = Robolectric.buildActivity(MainPage.class, link).setup().get();
        // The manifest routes this browsable VIEW link to MainPage, which passes it on to
        // WebViewActivity with the same URL.
        assertEquals(MainPage.class.getName(), activity.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), browser.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, browser).setup().get();
        assertEquals("https://aaj-ki-taza-khabar.com/khabar-2/", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void menuItemsOpenSitePages() {
        MainPage activity = Robolectric.buildActivity(MainPage.class).setup().get();
        int[] items = {R.id.privacyPolicyClick, R.id.contactUsClick, R.id.disclaimerClick};
        String[] pages = {"privacy-policy", "contact-us", "about-us"};
        for (int i = 0; i < items.length; i++) {
            // The menu is opened anew on each pass, and getLatestPopupWindow returns the popup
            // that this click showed.
            activity.menuDot.performClick();
            shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(items[i]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            BannerDetails page = Robolectric.buildActivity(BannerDetails.class, intent).setup().get();
            // Each item opens its site page in BannerDetails through the url extra; the disclaimer
            // item leads to the about-us page.
            assertEquals("https://sites.example/" + pages[i] + "/", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        }
    }

    @Test
    public void backAsksForRating() {
        MainPage activity = Robolectric.buildActivity(MainPage.class).setup().get();
        Runnable back = () -> {
            // A back press is sent as a down and an up key event, the pair that a real key press
            // delivers.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        };
        back.run();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Rate Hindi News App", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.msg)).getText().toString().contains("Hindi News"));
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());
        // OK closes the dialog and starts a view intent for the app's store page.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.garsavan"), shadowOf(activity).getNextStartedActivity().getData());

        back.run();
        ShadowDialog.getLatestDialog().findViewById(R.id.not_now).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Not now only closes the dialog; the screen stays open.
        assertFalse(activity.isFinishing());

        back.run();
        ShadowDialog.getLatestDialog().findViewById(R.id.have_rated).performClick();
        // Have rated finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adsShowBannerAndEveryFifthRowNative() throws Exception {
        MainPage activity = startWithNews();
        // The banner container holds exactly one ad view.
        assertEquals(1, activity.adLay.getChildCount());
        for (int i = 0; i < 12; i++) {
            ViewGroup card = activity.recyclerView.getChildAt(i).findViewById(R.id.adLayCard);
            // With AD_REPEAT at 5, zero-based rows 4 and 9 are the fifth and tenth, so 2 of the 12
            // rows carry a native ad and the others hide their ad card.
            boolean ad = i == 4 || i == 9;
            assertEquals(ad ? View.VISIBLE : View.GONE, card.getVisibility());
            assertEquals(ad ? 1 : 0, card.getChildCount());
        }
    }

    @Test
    public void keyboardHidesBanner() {
        MainPage activity = Robolectric.buildActivity(MainPage.class).setup().get();
        View root = activity.searchUrlEt.getRootView();
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        // A display half as tall as the root view looks like an open soft keyboard to the screen's
        // layout listener, which dispatchOnGlobalLayout runs.
        display.setHeight(root.getBottom() / 2);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.GONE, activity.adLay.getVisibility());
        display.setHeight(root.getBottom());
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        // Restoring the full height brings the banner back.
        assertEquals(View.VISIBLE, activity.adLay.getVisibility());
    }
}
