/*
 * Tests MoreCatNews, the category screen, reached from a post's more-news button or started
 * directly with a catId extra. It loads 13 adapter items first, appends more when scrolled to the
 * last one, reloads on pull-to-refresh, opens posts and recovers from failed loads. Waiting and
 * request cleanup come from NewsServerTest.
 */
package com.garsavan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garsavan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class MoreCatNewsTest extends NewsServerTest {

    @Test
    public void categoryScreenPagesRefreshesAndOpensPosts() throws Exception {
        NewsDetails post = NewsDetailsTest.openFirstPost();
        post.moreNews.performClick();
        MoreCatNews screen = Robolectric.buildActivity(MoreCatNews.class, shadowOf(post).getNextStartedActivity()).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // 13 items after the first load; scrolling to position 12, the last one, asks for the next
        // page, which brings the count to 16.
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        assertEquals(1, ((LinearLayout) screen.findViewById(R.id.fbAdlay)).getChildCount());

        list.scrollToPosition(12);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> list.getAdapter().getItemCount() == 16);

        // The private refresh listener is read by reflection, since the test cannot swipe.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(screen.findViewById(R.id.swipyRefreshLayout), "mListener");
        pull.onRefresh();
        list.scrollBy(0, -2000);
        // The refresh drops the appended rows and shows only the first 13 items again.
        waitFor(() -> list.getAdapter().getItemCount() == 13);

        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(0).findViewById(R.id.click).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewsDetails.class.getName(), open.getComponent().getClassName());
        // The first row is a category 2 post, whose link path contains hatke-1.
        assertTrue(open.getStringExtra("link").contains("/hatke-1/"));

        screen.back.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void loadErrorStopsSpinnerAndNextScrollRetries() throws Exception {
        System.setProperty("news.server", closedServer());
        Intent category = new Intent(RuntimeEnvironment.getApplication(), MoreCatNews.class).putExtra("catId", "2");
        MoreCatNews screen = Robolectric.buildActivity(MoreCatNews.class, category).setup().get();
        SwipeRefreshLayout spinner = screen.findViewById(R.id.swipyRefreshLayout);
        // A failed first load must still turn the spinner off.
        waitFor(() -> !spinner.isRefreshing());

        System.setProperty("news.server", address);
        // With the server back, a refresh loads the first 13 items.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(spinner, "mListener").onRefresh();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 13);

        System.setProperty("news.server", closedServer());
        list.scrollToPosition(12);
        shadowOf(Looper.getMainLooper()).idle();
        // A failed later page must clear isLoading so that a later scroll can ask for it again.
        waitFor(() -> !screen.isLoading);

        System.setProperty("news.server", address);
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Moving to 0 and back to 12 gives a fresh scroll to the end, which retries the failed
        // page and brings 16 items.
        list.scrollToPosition(12);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> list.getAdapter().getItemCount() == 16);
    }
}
