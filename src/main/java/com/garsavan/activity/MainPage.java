/*
 * Shows a paged list of news posts fetched as JSON, a search box that opens typed text or a link
 * in WebViewActivity, banner, native and interstitial ads, a menu of info pages, and a rate-us
 * dialog on back. getNews appends each page's posts to jsonArray, which the inner adapter holds by
 * reference and redraws. The page counter and the isLoadingAgain flag gate further loads from the
 * scroll listener, so only one scroll-driven request runs at a time. The search button, the
 * keyboard Done action and incoming link data all store a new tab id and the target address in
 * shared preferences before starting WebViewActivity. A short CountDownTimer requests one
 * interstitial per activity instance, and onResume restarts it until it has fired.
 */
package com.garsavan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garsavan.R;
import com.garsavan.db.DbHelper;
import com.garsavan.model.HistoryModel;
import com.garsavan.utils.Constants;
import com.garsavan.utils.FaceBookAd;
import com.garsavan.utils.GoogleAdMob;
import com.garsavan.utils.JSONUtils;
import com.garsavan.utils.MyApplication;
import com.garsavan.utils.SharedPreference;
import com.garsavan.utils.Utils;
import com.garsavan.utils.VolleyRequest;

import org.json.JSONArray;

public class MainPage extends AppCompatActivity {

    Activity thisActivity = this;

    EditText searchUrlEt;
    Button search_button;
    ImageView image, menuDot;
    NestedScrollView nestedScrollView;
    LinearLayout adLay;
    RecyclerView recyclerView;

    GoogleAdMob googleAdMob;
    FaceBookAd faceBookAd;
    DbHelper dbHelper;
    SharedPreference sharedPreference;
    CountDownTimer countDownTimer;
    SwipeRefreshLayout swipeRefreshLayout;


    /**
     * Next page number to request; it starts at 1, grows only after a non-empty response and goes
     * back to 1 on refresh.
     */
    Integer page = 1;
    /**
     * Gate for scroll-triggered loading: false at start and while a request is pending, so
     * reaching the bottom before a response arrives loads nothing; responses and errors set it
     * true again.
     */
    boolean isLoadingAgain = false;
    /**
     * Holds every loaded post in order. The adapter refers to this same object, so appended posts
     * appear once notifyDataSetChanged runs. Refresh replaces it with a new array, which the
     * adapter sees only at the next updateAdapter call.
     */
    JSONArray jsonArray = new JSONArray();
    RecyclerViewAdapter recyclerViewAdapter = new RecyclerViewAdapter();
    /**
     * Set when the interstitial timer finishes; it keeps onResume from starting another timer.
     */
    Boolean adSeen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_page);

        googleAdMob = new GoogleAdMob(thisActivity);
        faceBookAd = new FaceBookAd(thisActivity);
        dbHelper = new DbHelper(thisActivity);
        sharedPreference = new SharedPreference(thisActivity);


        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        adLay = findViewById(R.id.adLay);
        search_button = findViewById(R.id.search_button);
        nestedScrollView = findViewById(R.id.nestedScrollView);
        searchUrlEt = findViewById(R.id.searchUrlEt);
        image = findViewById(R.id.image);
        menuDot = findViewById(R.id.menuDot);
        recyclerView = findViewById(R.id.recyclerView);

        // The refresh spinner turned on further down stays visible until this request answers.
        getNews();

        // load the next page once the list is scrolled to the bottom
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The bottom is reached when scrollY equals the content height minus the viewport
                // height. For example, a 3000 px child in a 1200 px view matches at scrollY 1800.
                // Clearing the flag before the call keeps repeated scroll events at the bottom
                // from requesting the same page twice.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                    if(isLoadingAgain){
                        isLoadingAgain = false;
                        getNews();
                    }
                }
            }
        });

        searchUrlEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Same handling as the search button. Empty text returns false, so the Done
                    // action is not consumed.
                    String urlTypeUser = searchUrlEt.getText().toString();
                    if(urlTypeUser.isEmpty()){
                        return false;
                    }
                    Utils.hideSoftKeyboard(thisActivity);
                    // Text that starts with a scheme is opened as typed. Anything else is
                    // appended, as typed, to a search query address, so "cats" becomes that
                    // address ending in query=cats.
                    if (urlTypeUser.startsWith("http://")||urlTypeUser.startsWith("https://")){
                        sharedPreference.putString("LAST_CALLED_URL", urlTypeUser);

                    }else {
                        urlTypeUser = "https://www.google.com/search?query=" + urlTypeUser;
                    }
                    // A HistoryModel with an empty id goes to insertUpdateTabs, and its return
                    // value is saved as a string under TAB_ID before the web screen starts.
                    HistoryModel historyModel = new HistoryModel();
                    historyModel.setId("");
                    sharedPreference.putString("TAB_ID",dbHelper.insertUpdateTabs(historyModel)+"");
                    // This runs for both branches, so for http(s) input it repeats the earlier
                    // write with the same value.
                    sharedPreference.putString("LAST_CALLED_URL", urlTypeUser);
                    Intent intent = new Intent(thisActivity, WebViewActivity.class);
                    startActivity(intent);
                    // Returning true consumes the Done action.
                    return true;
                }
                return false;
            }
        });

        searchUrlEt.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every layout pass of the view tree. The banner row is hidden while
                // keyboardShown reports the keyboard up, and shown again otherwise.
                if (keyboardShown(searchUrlEt.getRootView())) {
                    Log.d("keyboard", "keyboard UP");
                    adLay.setVisibility(View.GONE);
                }else {
                    Log.d("keyboard", "keyboard Down");
                    adLay.setVisibility(View.VISIBLE);
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from page 1 and clears the gate so no scroll load overlaps. The
                // old list stays on screen until the first page arrives and updateAdapter swaps in
                // the new array.
                page = 1;
                isLoadingAgain = false;
                jsonArray = new JSONArray();
                getNews();
            }
        });

        // Mirrors the Done handler in onEditorAction, so a change to one path needs the same
        // change in the other.
        search_button.setOnClickListener(v -> {
            String urlTypeUser = searchUrlEt.getText().toString();
            if(urlTypeUser.isEmpty()){
                return;
            }
            Utils.hideSoftKeyboard(thisActivity);
            if (urlTypeUser.startsWith("http://")||urlTypeUser.startsWith("https://")){
                sharedPreference.putString("LAST_CALLED_URL", urlTypeUser);

            }else {
                urlTypeUser = "https://www.google.com/search?query=" + urlTypeUser;
            }
            HistoryModel historyModel = new HistoryModel();
            historyModel.setId("");
            sharedPreference.putString("TAB_ID",dbHelper.insertUpdateTabs(historyModel)+"");
            sharedPreference.putString("LAST_CALLED_URL", urlTypeUser);
            Intent intent = new Intent(thisActivity, WebViewActivity.class);
            startActivity(intent);
        });



        // Covers the initial load started by getNews above; both onResponse and onError turn it
        // off.
        swipeRefreshLayout .setRefreshing(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(thisActivity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(recyclerViewAdapter);

        // The banner type is chosen by Constants.AD_TYPE; any other value leaves adLay empty.
        if (Constants.AD_TYPE == Constants.FACEBOOK_AD) {
            faceBookAd.setFaceBookBanner50Height(adLay);
        } else if (Constants.AD_TYPE == Constants.GOOGLE_AD) {
            googleAdMob.setGoogleAdSmartBanner(adLay);
        }

        menuDot.setOnClickListener(view -> {
            showMenuPopup();
        });

        // A recreated screen (e.g. after rotation) has already opened its launch link.
        if (savedInstanceState == null) setLinkOpen();
        // onResume also runs after onCreate, but by then countDownTimer is non-null, so no second
        // timer starts.
        startTimer();

    }

    /**
     * Opens the activity's launch URI, if there is one, in WebViewActivity after storing a new tab
     * id and the URI text, as the search path does.
     */
    private void setLinkOpen(){
        Uri appLinkData = getIntent().getData();
        if (appLinkData != null) {
            String link = appLinkData.toString();
            HistoryModel historyModel = new HistoryModel();
            historyModel.setId("");
            sharedPreference.putString("TAB_ID",dbHelper.insertUpdateTabs(historyModel)+"");
            sharedPreference.putString("LAST_CALLED_URL", link);
            Intent intent = new Intent(thisActivity, WebViewActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // countDownTimer is null only after onPause, so a timer cut off before firing starts again
        // from the full 100 ms. Once adSeen is true, no timer restarts.
        if(countDownTimer == null && !adSeen){
            startTimer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling stops a pending onFinish from requesting the interstitial while the activity
        // is paused.
        if(countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Builds the dot menu anew each time it opens. Each of the three rows dismisses the popup and
     * opens one fixed page through setWebView.
     */
    private void showMenuPopup() {
        final PopupWindow popupWindow = new PopupWindow(thisActivity);

        View customView = getLayoutInflater().inflate(R.layout.menu_dot_lay, null);
        Animation animation = AnimationUtils.loadAnimation(this,R.anim.popupanim);
        customView.setAnimation(animation);

        // Elevation is only applied on API 21 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.setElevation(getResources().getDimension(R.dimen._10sdp));
        }
        popupWindow.setContentView(customView);

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);

        // Focusable plus outside-touchable lets a touch outside the popup dismiss it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // END | TOP with zero offsets places the popup at the top right of the window that holds
        // menuDot.
        popupWindow.showAtLocation(menuDot, Gravity.END | Gravity.TOP, 0, 0);

        TextView privacyPolicyClick = customView.findViewById(R.id.privacyPolicyClick);
        TextView contactUsClick = customView.findViewById(R.id.contactUsClick);
        TextView disclaimerClick = customView.findViewById(R.id.disclaimerClick);

        privacyPolicyClick.setOnClickListener(view -> {
            popupWindow.dismiss();
            setWebView("https://sites.example/privacy-policy/");
        });

        contactUsClick.setOnClickListener(view -> {
            popupWindow.dismiss();
            setWebView("https://sites.example/contact-us/");
        });
        disclaimerClick.setOnClickListener(view -> {
            popupWindow.dismiss();
            setWebView("https://sites.example/about-us/");
        });
    }

    /**
     * BannerDetails receives the address under "url" and "typeView" as the string "2".
     */
    private void setWebView(String url){
        Intent intent = new Intent(thisActivity, BannerDetails.class);
        intent.putExtra("url", url);
        intent.putExtra("typeView", "2");
        startActivity(intent);
    }

    private void startTimer() {
        // The timer runs 100 ms in total with a 1000 ms tick interval, so the interstitial request
        // comes about a tenth of a second after start; onTick only logs.
        countDownTimer = new CountDownTimer(100, 1000) {
            public void onTick(long millisUntilFinished) {
                Log.d("WebApp","TIMER_AD "+millisUntilFinished / 1000);
            }

            public void onFinish() {
                    // The ad is marked seen before it is requested, so onResume never retries,
                    // even if the request fails.
                    adSeen = true;
                if (Constants.AD_TYPE == Constants.FACEBOOK_AD) {
                    faceBookAd.setInterstitialAd();
                } else if (Constants.AD_TYPE == Constants.GOOGLE_AD) {
                    googleAdMob.setInterstitialAd();
                }
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads when request code 1001 returns RESULT_OK. getNews fetches the current page value
        // and appends its posts to jsonArray.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                getNews();
            }
        }
    }


    private void getNews(){
        // Requests 12 posts per page for the current page number, e.g. page=3 covers posts 25 to
        // 36. Each post's link, content.rendered, featured_image, title.rendered and modified are
        // kept; a missing one reads as "".
        new VolleyRequest().getResponse("https://aaj-ki-taza-khabar.com/wp-json/wp/v2/posts?categories=3&per_page=12&page="+page,
                new VolleyRequest.OnStringResponseListner() {
                    public void onResponse(String result) {
                        // Both callbacks stop the refresh spinner.
                        swipeRefreshLayout .setRefreshing(false);
                        try {
                            // Each post becomes a flat object with the keys link, content, image,
                            // title and time, the names the adapter and the NewsDetails intent
                            // read.
                            JSONArray newsArray = new JSONArray(result);
                            for(int i=0;i<newsArray.length();i++){
                                JSONUtils jsonObject = new JSONUtils(newsArray, i);
                                JSONUtils json = new JSONUtils();
                                json.put("link",jsonObject.getString("link"));
                                json.put("content",jsonObject.getJSONObject("content").getString("rendered"));
                                json.put("image",jsonObject.getString("featured_image"));
                                json.put("title",jsonObject.getJSONObject("title").getString("rendered"));
                                json.put("time",jsonObject.getString("modified"));
                                jsonArray.put(json.getJSONObject());
                            }
                            if(newsArray.length() > 0){
                                // The page advances and paging re-arms only after a non-empty
                                // page, so an empty response ends paging until a refresh.
                                page++;
                                isLoadingAgain = true;
                            }
                            Log.d("WebApp",newsArray.length()+" "+page);
                            // Runs even for an empty page, so a refresh that returns nothing still
                            // swaps in the emptied array.
                            recyclerViewAdapter.updateAdapter(jsonArray);
                        }catch (Exception e){
                            // A parse failure leaves page unchanged and re-arms the gate, so the
                            // next bottom scroll retries the same page. Posts added before the
                            // failure stay in jsonArray.
                            e.printStackTrace();
                            isLoadingAgain = true;
                        }

                    }

                    public void onError(String err) {
                        swipeRefreshLayout .setRefreshing(false);
                        // The page did not advance, so the next scroll to the bottom asks for it again.
                        isLoadingAgain = true;
                        Utils.alertError(thisActivity,err,false);
                    }
                });
    }

    // the keyboard is taken as shown when the visible frame is more than 100dp shorter than the view
    private boolean keyboardShown(View rootView) {
        final int softKeyboardHeight = 100;
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        // Compares the root view's bottom with the visible frame's bottom. At density 2.75 the
        // threshold is 275 px, so a 900 px keyboard counts as shown and a 150 px gap does not.
        int heightDiff = rootView.getBottom() - r.bottom;
        return heightDiff > softKeyboardHeight * dm.density;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back always shows the dialog and leaving goes
        // through it.
        rateUs();
    }

    public void rateUs() {
        // The dialog is built from exit_alert and shown first; its title and message are filled in
        // afterwards.
        Dialog dialog = Utils.getDialogView(this, R.layout.exit_alert, R.id.layout);

        dialog.show();

        TextView have_rated = dialog.findViewById(R.id.have_rated);
        TextView not_now = dialog.findViewById(R.id.not_now);
        TextView ok = dialog.findViewById(R.id.ok);
        TextView msg = dialog.findViewById(R.id.msg);
        TextView title = dialog.findViewById(R.id.title);
        title.setText("Rate " + getString(R.string.app_name) + " App");
        msg.setText(Html.fromHtml(Constants.getExitAppMessage(this)));

        ok.setOnClickListener(v -> {

            dialog.dismiss();
            // Dismisses the dialog and opens the app's store listing with ACTION_VIEW, without
            // finishing this activity.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.garsavan"));
            startActivity(browserIntent);
        });

        not_now.setOnClickListener(v -> {
            dialog.dismiss();
        });
        // Only have_rated finishes the activity; not_now just closes the dialog.
        have_rated.setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });
    }

    /**
     * Lists the jsonArray entries with one row layout. Each row also has an ad slot, which is
     * filled only on every AD_REPEAT-th position.
     */
    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Starts empty, so getItemCount is 0 until updateAdapter runs. After that it refers to the
         * activity's array as passed in.
         */
        private JSONArray jsonArray = new JSONArray();
        private int viewType;
        public void updateAdapter(JSONArray jsonArray) {
            this.jsonArray = jsonArray;
            notifyDataSetChanged();
        }
        @Override
        public int getItemViewType(int position) {
            // Always 1, so onCreateViewHolder always takes the inflate branch.
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_list2, parent, false);
                return new MyViewHolder(view);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder,  int position) {
            if (holder instanceof MyViewHolder){
                ((MyViewHolder) holder).bind(position);
            }
        }

        @Override
        public int getItemCount() {
            return jsonArray.length();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            private TextView title,time;
            private ImageView image;
            private CardView adLayCard;
            private LinearLayout  click;

            public MyViewHolder(View itemView) {
                super(itemView);
                click = itemView.findViewById(R.id.click);
                adLayCard = itemView.findViewById(R.id.adLayCard);
                title = itemView.findViewById(R.id.title);
                time = itemView.findViewById(R.id.time);
                image = itemView.findViewById(R.id.image);
            }

            public void bind(int position) {
                // Reads the entry at position fresh on each bind. The click listener captures this
                // json, so a recycled holder opens the post it was last bound to.
                JSONUtils json = new JSONUtils(jsonArray,position);
                // The title is rendered as HTML, while NewsDetails receives the raw title string.
                title.setText(Html.fromHtml(json.getString("title")));
                time.setText(json.getString("time"));
                MyApplication.setImageView(null,image,json.getString("image"));
                click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(thisActivity, NewsDetails.class);
                        intent.putExtra("link", json.getString("link"));
                        intent.putExtra("content", json.getString("content"));
                        intent.putExtra("image", json.getString("image"));
                        intent.putExtra("title", json.getString("title"));
                        intent.putExtra("time", json.getString("time"));
                        startActivity(intent);
                    }
                });
                // Holders are recycled, so any ad added for an earlier position is cleared before
                // this position is handled.
                adLayCard.removeAllViews();
                // every AD_REPEAT-th item carries a native ad
                if ((position+1)% Constants.AD_REPEAT == 0) {
                    // With AD_REPEAT 5, positions 4, 9 and 14 (items 5, 10 and 15) get an ad. Each
                    // gets a fresh vertical LinearLayout for the ad helper to fill.
                    if (Constants.AD_TYPE == Constants.GOOGLE_AD) {
                        adLayCard.setVisibility(View.VISIBLE);
                        LinearLayout linearLayout = new LinearLayout(thisActivity);
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        adLayCard.addView(linearLayout);
                        googleAdMob.setUnifiedNativeAd(linearLayout,R.layout.admob_native_unified2);
                    }else if (Constants.AD_TYPE == Constants.FACEBOOK_AD) {
                        adLayCard.setVisibility(View.VISIBLE);
                        LinearLayout linearLayout = new LinearLayout(thisActivity);
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        adLayCard.addView(linearLayout);
                        faceBookAd.setFacebookNativeBannerAd(linearLayout,R.layout.fb_native_banner2);
                    }else {
                        adLayCard.setVisibility(View.GONE);
                    }
                }else{
                    adLayCard.setVisibility(View.GONE);
                }
            }
        }
    }

}
