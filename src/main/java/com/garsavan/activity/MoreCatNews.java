/*
 * Shows a paged list of posts for one category, whose id arrives in the "catId" extra, fetched as
 * JSON from a remote posts endpoint and extended as the user scrolls. onCreate wires the views and
 * issues the first getNews call. Each response appends its posts to the shared jsonArray, which
 * the inner adapter reads directly for both its count and its rows. The page counter and the
 * isLoading flag let the scroll listener and getNews work together so that the next page is
 * requested once per scroll to the end, and pull-to-refresh resets both the counter and the array
 * before reloading page 1. Tapping a row opens NewsDetails with the post's fields as extras, and
 * every AD_REPEAT-th row also carries a native ad.
 */
package com.garsavan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garsavan.R;
import com.garsavan.utils.Constants;
import com.garsavan.utils.FaceBookAd;
import com.garsavan.utils.GoogleAdMob;
import com.garsavan.utils.JSONUtils;
import com.garsavan.utils.MyApplication;
import com.garsavan.utils.SharedPreference;
import com.garsavan.utils.VolleyRequest;

import org.json.JSONArray;

public class MoreCatNews extends AppCompatActivity {
    SharedPreference sharedPreference = MyApplication.getAppSharedPreference();
    Activity thisActivity;

    private SwipeRefreshLayout swipyRefreshLayout;

    private RecyclerView recyclerView;
    ImageView back;
    TextView title;

    /**
     * Built in the constructor with view type 1, the only type onCreateViewHolder inflates; it
     * keeps no data of its own and reads jsonArray.
     */
    private RecyclerViewAdapter listAdapter;
    LinearLayout fbAdlay;
    private FaceBookAd faceBookAd;
    private GoogleAdMob googleAdMob;

    /**
     * Next page number to request; it starts at 1 and advances only after a response that contains
     * at least one post.
     */
    private int page = 1;
    /**
     * Holds every post fetched since the last refresh, in page order. The adapter's count and rows
     * come straight from this field, and the scroll listener compares against its last index.
     */
    private JSONArray jsonArray = new JSONArray();
    String catId;
    /**
     * Set before a scroll-triggered fetch or a refresh and cleared when a page returns posts or the
     * fetch fails; while it is true, further scrolling starts no request.
     */
    boolean isLoading = false;

    /**
     * Builds the adapter at construction so it already exists when onCreate attaches it to the
     * list.
     */
    public MoreCatNews(){
        thisActivity = this;
        listAdapter = new RecyclerViewAdapter(1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.morecat_news);
        // Read once here, then reused by every getNews call and passed on to NewsDetails when a
        // row is tapped.
        catId = getIntent().getStringExtra("catId");
        faceBookAd = new FaceBookAd(thisActivity);
        googleAdMob = new GoogleAdMob(thisActivity);


        swipyRefreshLayout = findViewById(R.id.swipyRefreshLayout);
        fbAdlay = findViewById(R.id.fbAdlay);
        recyclerView = findViewById(R.id.recyclerView);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);

        recyclerView.setLayoutManager(new LinearLayoutManager(thisActivity));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(listAdapter);
        back.setOnClickListener(view -> {
            onBackPressed();
        });

        // The spinner is shown for the first load and is hidden by the response handler in
        // getNews.
        swipyRefreshLayout.setRefreshing(true);
        getNews();
        swipyRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarting from page 1 with a fresh array stops refreshed posts from being
                // appended after the old ones. The adapter reads the shared field, so it is told
                // at once that the list is now empty, and isLoading keeps the scroll listener from
                // asking for page 1 a second time meanwhile.
                page = 1;
                jsonArray =  new JSONArray();
                isLoading = true;
                listAdapter.notifyDataSetChanged();
                swipyRefreshLayout.setRefreshing(true);
                getNews();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();
                // Load the next page once the last item is fully visible
                if (!isLoading && layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == jsonArray.length() - 1) {
                    // With one 13-post page loaded, the condition holds when index 12 is fully
                    // visible. Setting isLoading first stops the many onScrolled calls that follow
                    // from each starting another request.
                    isLoading = true;
                    getNews();
                }
            }
        });

        // The bottom banner always uses the Facebook helper, whatever AD_TYPE is.
        faceBookAd.setFaceBookBanner50Height(fbAdlay);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Requests page number page of the category at 13 posts per page and appends the parsed posts
     * to jsonArray. The spinner is cleared before parsing, so it stops even when parsing fails. A
     * parse failure or a failed request leaves the list and the page number unchanged, so the next
     * scroll to the end asks for the same page again.
     */
    private void getNews() {
        new VolleyRequest().getResponse("https://newsportal.example/wp-json/wp/v2/posts?categories="+catId+"&per_page=13&page=" + page, new VolleyRequest.OnStringResponseListner() {
            @Override
            public void onResponse(@NonNull String response) {
                swipyRefreshLayout.setRefreshing(false);
                try {
                    JSONArray array = new JSONArray(response);
                    // Posts are copied one at a time into the shared array, keeping the server's
                    // order after the posts already shown.
                    for (int y = 0; y < array.length(); y++) {
                        jsonArray.put(array.getJSONObject(y));
                    }

                    // An empty page means there is nothing more to load
                    if(array.length() > 0) {
                        page++;
                        isLoading = false;
                    }
                    // The whole list is redrawn, even when the page was empty.
                    listAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    isLoading = false;
                }
            }

            @Override
            public void onError(String result) {
                swipyRefreshLayout.setRefreshing(false);
                isLoading = false;
            }
        });
    }




    /**
     * Adapter over the activity's jsonArray field. Because it reads the field on every call, a new
     * array assigned on refresh is picked up without being passed in.
     */
    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private int viewType = 0;
        public RecyclerViewAdapter(int viewType) {
            this.viewType = viewType;
        }

        @Override
        public int getItemViewType(int position) {
            return viewType;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType1) {

            if (viewType1 == 1) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_list2, parent, false);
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
            private TextView title, time;
            private ImageView image;


            public MyViewHolder(final View view) {
                super(view);
                click = view.findViewById(R.id.click);
                adLayCard = view.findViewById(R.id.adLayCard);
                title = view.findViewById(R.id.title);
                time = view.findViewById(R.id.time);
                image = view.findViewById(R.id.image);
            }

            public void bind(final int position) {
                // Reads the post at position from the shared array. title.rendered goes through
                // Html.fromHtml so markup and entities show as text, while modified is shown
                // exactly as received.
                JSONUtils json = new JSONUtils(jsonArray, position);
                title.setText(Html.fromHtml(json.getJSONObject("title").getString("rendered")));
                time.setText(json.getString("modified"));

                MyApplication.setImageView(null, image, json.getString("featured_image"));

                // A new listener is set on every bind and replaces the one from the holder's
                // previous position, so a recycled row opens the post it now shows.
                click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(thisActivity, NewsDetails.class);
                        // CLEAR_TOP together with SINGLE_TOP brings forward a NewsDetails already
                        // in the task and clears the screens above it, instead of stacking a new
                        // copy.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        intent.putExtra("catId", catId);
                        intent.putExtra("link", json.getString("link"));
                        intent.putExtra("content", json.getJSONObject("content").getString("rendered"));
                        intent.putExtra("image", json.getString("featured_image"));
                        intent.putExtra("title", json.getJSONObject("title").getString("rendered"));
                        intent.putExtra("time", json.getString("modified"));
                        startActivity(intent);
                    }
                });



                // Show a native ad after every AD_REPEAT items
                adLayCard.removeAllViews();
                // Recycled holders may still carry an ad from an earlier position, which is why
                // the card is emptied just above. With an AD_REPEAT of 5, for example, positions
                // 4, 9 and 14 (the fifth, tenth and fifteenth rows) get an ad. Any AD_TYPE other
                // than the two handled hides the card.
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
            // Counts the shared array as it is now, which is empty until the first page arrives.
            return jsonArray.length();
        }


    }


}
