/*
 * Shows one post passed in through intent extras: its title, time and image in native views, its
 * HTML body in a WebView, and a text-to-speech reading of the title and body. Below it, a list of
 * up to ten random posts from category "2" is fetched once and shown by the inner adapter; tapping
 * one replaces this screen with a new NewsDetails for that post. The screen also shares the post's
 * link and opens MoreCatNews for the same category. It places banner and native ads according to
 * Constants.AD_TYPE and starts a two-second timer that shows an interstitial, which onPause and
 * onDestroy cancel.
 */
package com.garsavan.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garsavan.R;
import com.garsavan.utils.Constants;
import com.garsavan.utils.FaceBookAd;
import com.garsavan.utils.GoogleAdMob;
import com.garsavan.utils.JSONUtils;
import com.garsavan.utils.MyApplication;
import com.garsavan.utils.SharedPreference;
import com.garsavan.utils.VolleyRequest;

import java.util.Locale;

import org.json.JSONArray;

public class NewsDetails extends AppCompatActivity {

    SharedPreference sharedPreference = MyApplication.getAppSharedPreference();
    Activity thisActivity;

    FaceBookAd faceBookAd;
    GoogleAdMob googleAdMob;
    CountDownTimer countDownTimer;
    NestedScrollView nestedScrollView;
    RecyclerView recyclerView;
    WebView webView;
    ImageView back, share, image;
    TextView moreNews, newsTitle, time, title, content;
    CardView fbAdlay;
    RecyclerViewAdapter listAdapter;
    LinearLayout bottomBannerLay, speaker;
    /**
     * Filled once by setWebView with the title, a blank line and the raw body HTML, then read
     * aloud in full by the speaker button.
     */
    StringBuilder toSpeak = new StringBuilder();
    /**
     * Created in onCreate, stopped in onPause and shut down in onDestroy; only the speaker listener
     * calls speak on it.
     */
    TextToSpeech textToSpeech;
    /**
     * catId is set to "2" here and again in onCreate, and the "catId" extra sent by callers is
     * never read, so the related list and the more-news button always use that category. newsLink
     * starts empty and is replaced with the "link" extra in setWebView.
     */
    String catId = "2", contentValue, newsLink = "";

    /**
     * Builds the adapter before onCreate attaches it; it stays empty until getNews delivers posts.
     */
    public NewsDetails() {
        thisActivity = this;
        listAdapter = new RecyclerViewAdapter(1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_details);

        faceBookAd = new FaceBookAd(thisActivity);
        googleAdMob = new GoogleAdMob(thisActivity);
        nestedScrollView = findViewById(R.id.nestedScrollView);
        bottomBannerLay = findViewById(R.id.bottomBannerLay);
        recyclerView = findViewById(R.id.recyclerView);
        webView = findViewById(R.id.webView);
        back = findViewById(R.id.back);
        moreNews = findViewById(R.id.moreNews);
        newsTitle = findViewById(R.id.newsTitle);
        share = findViewById(R.id.share);
        image = findViewById(R.id.image);
        time = findViewById(R.id.time);
        title = findViewById(R.id.title);
        fbAdlay = findViewById(R.id.fbAdlay);
        content = findViewById(R.id.content);
        speaker = findViewById(R.id.speaker);

        newsTitle.setText("Khabre Jara Hatke");
        catId = "2";
        recyclerView.setLayoutManager(new LinearLayoutManager(thisActivity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(listAdapter);


        share.setOnClickListener(view -> {
            // The share text takes the title from the title view, so it holds the rendered title.
            // The post link, the app name and a fixed store address follow it, one per line.
            String msg = title.getText().toString()
                    + "\n" + newsLink
                    + "\nvia "+ getString(R.string.app_name) +" app"
                    + "\nडाउनलोड करें"
                    + "\nhttps://play.google.com/store/apps/details?id=com.garsavan";
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
            startActivity(Intent.createChooser(shareIntent, "Share link!"));
        });

        back.setOnClickListener(view -> {
            onBackPressed();
        });

        // Must run after the views are found, because it writes into title, time, image, webView
        // and content; it also starts the related-posts request.
        setWebView();

        // The init listener runs after the constructor has returned, so textToSpeech is already
        // assigned when onInit uses it. The UK locale is set for any status other than ERROR.
        textToSpeech=new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if(status != TextToSpeech.ERROR) {
                    textToSpeech.setLanguage(Locale.UK);
                }
            }
        });

        // finish closes this detail screen, so pressing back in MoreCatNews does not return to it.
        moreNews.setOnClickListener(view -> {
            Intent intent = new Intent(thisActivity, MoreCatNews.class);
            intent.putExtra("catId", catId);
            startActivity(intent);
            finish();
        });

        speaker.setOnClickListener(view -> {
            // QUEUE_FLUSH drops anything still being spoken, so each tap restarts the reading from
            // the beginning instead of queueing a second copy.
            textToSpeech.speak(toSpeak.toString(), TextToSpeech.QUEUE_FLUSH, null);
        });

        // Any AD_TYPE other than these two leaves the bottom banner area empty.
        if (Constants.AD_TYPE == Constants.FACEBOOK_AD) {
            faceBookAd.setFaceBookBanner50Height(bottomBannerLay);
        } else if (Constants.AD_TYPE == Constants.GOOGLE_AD) {
            googleAdMob.setGoogleAdSmartBanner(bottomBannerLay);
        }


        // The native ad is drawn into a fresh vertical container inside fbAdlay. When neither ad
        // type matches, the empty container is still added.
        LinearLayout llayout = new LinearLayout(thisActivity);
        llayout.setOrientation(LinearLayout.VERTICAL);
        fbAdlay.addView(llayout);
        if(Constants.AD_TYPE == Constants.GOOGLE_AD) {
            googleAdMob.setUnifiedNativeAd(llayout, R.layout.admob_native_unified2);
        }else  if(Constants.AD_TYPE == Constants.FACEBOOK_AD) {
            faceBookAd.setFacebookNativeBannerAd(llayout, R.layout.fb_native_banner2);
        }


        // Started last, after the ad helpers exist, because onFinish calls them.
        startTimer();

    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(textToSpeech !=null){
            textToSpeech.shutdown();
        }

        // The null check skips the cancel when onPause has already cancelled and cleared the
        // timer.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            Log.d("WebApp", "TIMER_AD Cancel");
        }

    }

    /**
     * Fills the header from the title, time and image extras, builds the speech text, starts the
     * related-posts request and loads the "content" extra into the WebView. JavaScript and DOM
     * storage are enabled. Wide viewport is off and overview mode is on, so the body is laid out
     * to the screen width.
     */
    private void setWebView() {
        title.setText(Html.fromHtml(getIntent().getStringExtra("title")));

        time.setText(getIntent().getStringExtra("time"));
        MyApplication.setImageView(null, image, getIntent().getStringExtra("image"));

        contentValue = getIntent().getStringExtra("content");
        newsLink = getIntent().getStringExtra("link");

        // Uses the raw title extra, before any Html.fromHtml. The body is appended before the
        // style prefix is added below, so the spoken text never contains the CSS.
        toSpeak.append(getIntent().getStringExtra("title"));
        toSpeak.append("\n\n");
        toSpeak.append(contentValue);

        getNews();


        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        // Keep images within the screen width
        contentValue = "<style>img{display: inline;height: auto;max-width: 100%;}</style>"+ contentValue;
        // The body is loaded as in-memory HTML with no base URL. The plain content TextView is
        // then hidden, because the WebView shows the body instead.
        webView.loadDataWithBaseURL(null, contentValue, "text/html", "UTF-8", null);
        content.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        // stop ends any speech in progress; the engine stays for the speaker after a resume and
        // is released in onDestroy.
        if(textToSpeech !=null){
            textToSpeech.stop();
        }
        super.onPause();

        // Because the timer is cancelled here, leaving the screen within two seconds of opening it
        // means no interstitial is shown. Setting the field to null lets the check in onDestroy
        // skip it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            Log.d("WebApp", "TIMER_AD Cancel");
        }
    }

    // Shows an interstitial ad two seconds after opening
    private void startTimer() {
        // Runs for 2000 ms with a 1000 ms interval. onTick logs the whole seconds left, and
        // onFinish fires once the two seconds end, showing the interstitial for the current
        // AD_TYPE.
        countDownTimer = new CountDownTimer(2000, 1000) {
            public void onTick(long millisUntilFinished) {
                Log.d("WebApp", "TIMER_AD "+ millisUntilFinished / 1000);
            }

            public void onFinish() {
                if (Constants.AD_TYPE == Constants.FACEBOOK_AD) {
                    faceBookAd.setInterstitialAd();
                } else if (Constants.AD_TYPE == Constants.GOOGLE_AD) {
                    googleAdMob.setInterstitialAd();
                }
            }
        }.start();
    }


    // Opens links from the article in an external app
    private class MyWebViewClient extends WebViewClient {

        /**
         * Each URL the page tries to load is sent out as an ACTION_VIEW intent. Returning true
         * tells the WebView not to load that URL itself, so the article view stays on the body
         * HTML.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("WebApp", "shouldOverrideUrlLoading "+ url);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.d("WebApp", "onPageStarted " + url);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d("WebApp", "onPageFinished " + url);

        }

    }

    @Override
    public void onBackPressed() {
       super.onBackPressed();
    }


    /**
     * Fetches ten posts of catId, first page, in random order, and hands the whole array to the
     * adapter's update. Each call therefore replaces the list with a new random set instead of
     * appending. A parse failure is printed and leaves the list as it was.
     */
    private void getNews() {
        new VolleyRequest().getResponse("https://newsportal.example/wp-json/wp/v2/posts?categories=" + catId + "&per_page=10&page=1&orderby=rand", new VolleyRequest.OnStringResponseListner() {
            @Override
            public void onResponse(@NonNull String response) {

                try {
                    JSONArray array = new JSONArray(response);
                    listAdapter.update(array);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String result) {

            }
        });
    }

    private void setView() {

        setWebView();

    }


    /**
     * Unlike the adapter in MoreCatNews, this one keeps its own array. It starts empty, so
     * getItemCount returns 0 until update supplies posts.
     */
    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private int viewType = 0;
        private JSONArray jsonArray = new JSONArray();
        public RecyclerViewAdapter(int viewType) {
            this.viewType = viewType;
        }

        /**
         * Keeps the array it is given and redraws every row.
         */
        public void update(JSONArray _jsonArray) {
            jsonArray = _jsonArray;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            return viewType;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType1) {

            if (viewType1 == 1) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_list1, parent, false);
                return new MyViewHolder(itemView);
            } else {
                return null;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof MyViewHolder) {
                ((MyViewHolder) holder).bind(position);

            }
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout click;
            private CardView adLayCard;
            private TextView title;
            private ImageView image;

            public MyViewHolder(final View view) {
                super(view);
                click = view.findViewById(R.id.click);
                adLayCard = view.findViewById(R.id.adLayCard);
                title = view.findViewById(R.id.title);
                image = view.findViewById(R.id.image);
            }

            /**
             * Rows show only the title and image. The modified, link and content fields are read
             * from the post only when the row is tapped.
             */
            public void bind(final int position) {
                JSONUtils json = new JSONUtils(jsonArray, position);
                title.setText(Html.fromHtml(json.getJSONObject("title").getString("rendered")));
                MyApplication.setImageView(null, image, json.getString("featured_image"));

                click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // No CLEAR_TOP flags are set here: the new detail screen starts and this
                        // one finishes, so back skips the post the user just left.
                        Intent intent = new Intent(thisActivity, NewsDetails.class);
                        intent.putExtra("catId", catId);
                        intent.putExtra("link", json.getString("link"));
                        intent.putExtra("content", json.getJSONObject("content").getString("rendered"));
                        intent.putExtra("image", json.getString("featured_image"));
                        intent.putExtra("title", json.getJSONObject("title").getString("rendered"));
                        intent.putExtra("time", json.getString("modified"));
                        startActivity(intent);
                        finish();
                    }
                });



                // Show a native ad after every AD_REPEAT items
                adLayCard.removeAllViews();
                // Cards are emptied just above because recycled holders can still carry an earlier
                // row's ad. With at most ten related posts and an AD_REPEAT of 5, for example, ads
                // go after rows 5 and 10, at positions 4 and 9.
                if((position+1) % Constants.AD_REPEAT == 0) {
                    if(Constants.AD_TYPE == Constants.GOOGLE_AD) {
                        adLayCard.setVisibility(View.VISIBLE);
                        LinearLayout llayout = new LinearLayout(thisActivity);
                        llayout.setOrientation(LinearLayout.VERTICAL);
                        adLayCard.addView(llayout);
                        googleAdMob.setUnifiedNativeAd(llayout, R.layout.admob_native_unified2);
                    }else  if(Constants.AD_TYPE == Constants.FACEBOOK_AD) {
                        adLayCard.setVisibility(View.VISIBLE);
                        LinearLayout llayout = new LinearLayout(thisActivity);
                        llayout.setOrientation(LinearLayout.VERTICAL);
                        adLayCard.addView(llayout);
                        faceBookAd.setFacebookNativeBannerAd(llayout, R.layout.fb_native_banner2);
                    }else {
                        adLayCard.setVisibility(View.GONE);
                    }
                } else {
                    adLayCard.setVisibility(View.GONE);
                }

            }



        }



        @Override
        public int getItemCount() {
            return jsonArray.length();
        }


    }
}
