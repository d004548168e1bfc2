/*
 * Tests NewsDetails, opened by tapping the first row of the home list. It shows the post's title,
 * time, HTML body in a WebView and image, lists 10 related posts of category 2, shares, reads the
 * post aloud and leads to the category screen. openFirstPost is shared with MoreCatNewsTest to
 * reach a loaded post.
 */
package com.garsavan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsavan.R;

import java.util.HashSet;
import java.util.Set;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NewsDetailsTest extends NewsServerTest {

    /**
     * Title and HTML body of the first post served, as shown on screen and spoken.
     */
    static final String TITLE = "शहर में नई मेट्रो लाइन शुरू";
    static final String BODY = "<p>शहर में नई मेट्रो लाइन शुरू: पूरी खबर यहाँ पढ़ें।</p>";

    /** Taps the first row of the home list and opens the post screen it starts. */
    static NewsDetails openFirstPost() throws InterruptedException {
        MainPage home = MainPageTest.startWithNews();
        home.recyclerView.getChildAt(0).findViewById(R.id.click).performClick();
        // The post screen is built from the intent that the tap started, as the system would
        // launch it.
        return Robolectric.buildActivity(NewsDetails.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    @Test
    public void homeRowTapShowsPost() throws Exception {
        NewsDetails post = openFirstPost();
        assertEquals(TITLE, post.title.getText().toString());
        assertEquals("2026-12-17T09:30:00", post.time.getText().toString());
        // The body reaches the WebView through loadDataWithBaseURL; the data only has to end with
        // the body, so text placed before it passes.
        assertTrue(shadowOf(post.webView).getLastLoadDataWithBaseURL().data.endsWith(BODY));
        // The plain content view stays hidden while the WebView shows the body.
        assertEquals(View.GONE, post.content.getVisibility());
        waitFor(() -> post.image.getDrawable() != null);
        assertEquals(1, post.bottomBannerLay.getChildCount());
        // The native ad sits one level down: fbAdlay's first child holds one view.
        assertEquals(1, ((ViewGroup) post.fbAdlay.getChildAt(0)).getChildCount());
    }

    @Test
    public void relatedListHoldsTenPostsOfCategory2AndTapReplacesPost() throws Exception {
        NewsDetails post = openFirstPost();
        waitFor(() -> post.recyclerView.getAdapter().getItemCount() == 10);
        Set<String> links = new HashSet<>();
        Intent next = null;
        for (int i = 0; i < 10; i++) {
            // Each tap starts a new NewsDetails for a related post's link; the set proves that the
            // 10 links all differ.
            post.recyclerView.getChildAt(i).findViewById(R.id.click).performClick();
            next = shadowOf(post).getNextStartedActivity();
            assertEquals(NewsDetails.class.getName(), next.getComponent().getClassName());
            assertTrue(next.getStringExtra("link").contains("/hatke-"));
            links.add(next.getStringExtra("link"));
        }
        assertEquals(10, links.size());
        // Opening a related post finishes the current screen, so posts replace one another instead
        // of stacking.
        assertTrue(post.isFinishing());
        NewsDetails related = Robolectric.buildActivity(NewsDetails.class, next).setup().get();
        // The last screen started shows the title of row 9, the post that was tapped last.
        assertEquals(((TextView) post.recyclerView.getChildAt(9).findViewById(R.id.title)).getText().toString(),
                related.title.getText().toString());
    }

    @Test
    public void shareOffersTitleLinkAndStore() throws Exception {
        NewsDetails post = openFirstPost();
        post.share.performClick();
        Intent chooser = shadowOf(post).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the title, the post link, a line naming the app, a download line and
        // the store link, each on its own line.
        assertEquals(TITLE + "\nhttps://aaj-ki-taza-khabar.com/khabar-1/\nvia Hindi News app\nडाउनलोड करें"
                + "\nhttps://play.google.com/store/apps/details?id=com.garsavan", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void speakerReadsTitleAndBody() throws Exception {
        NewsDetails post = openFirstPost();
        post.speaker.performClick();
        // The spoken text is the title, a blank line, then the body's HTML as it stands.
        assertEquals(TITLE + "\n\n" + BODY, shadowOf(post.textToSpeech).getLastSpokenText());

        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(post);
        instrumentation.callActivityOnResume(post);
        // Clearing the last spoken text makes the next check prove that speech still works after a
        // pause and a resume.
        shadowOf(post.textToSpeech).clearLastSpokenText();
        post.speaker.performClick();
        assertEquals(TITLE + "\n\n" + BODY, shadowOf(post.textToSpeech).getLastSpokenText());
    }

    @Test
    public void moreNewsOpensCategory2() throws Exception {
        NewsDetails post = openFirstPost();
        post.moreNews.performClick();
        Intent more = shadowOf(post).getNextStartedActivity();
        assertEquals(MoreCatNews.class.getName(), more.getComponent().getClassName());
        // More news opens the post's category, 2, and finishes this screen.
        assertEquals("2", more.getStringExtra("catId"));
        assertTrue(post.isFinishing());
    }
}
