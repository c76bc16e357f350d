/*
 * Displays one news item from the intent: its title, its body text and, when the item has a
 * picture path, an image loaded with Glide from the image base URL. The rest of the class answers
 * the base-class callbacks for network, GPS and admin events.
 */
package com.jalnoria.eber;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.components.MyTitleFontTextView;
import com.jalnoria.eber.models.datamodels.NewsHistory;
import com.jalnoria.eber.utils.ApiUrls;
import com.zaincar.client.R;

/**
 * Shows one news item, passed by NewsHistoryActivity under the "BUNDLE" extra: title, full text
 * and picture.
 */
public class NewsActivityDeatlis extends BaseAppCompatActivity {

    private MyTitleFontTextView titleView;
    private MyFontTextView bodyView;
    private ImageView pictureView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_details);
        initToolbar();
        setTitle(getResources().getString(R.string.text_notifications));
        titleView = findViewById(R.id.tvNewsTitle);
        bodyView = findViewById(R.id.tvNewsBody);
        pictureView = findViewById(R.id.ivNewsPicture);

        // A missing extra leaves the views as the layout defines them.
        NewsHistory newsItem = getIntent().getParcelableExtra("BUNDLE");
        if (newsItem != null) {
            showNews(newsItem);
        }
    }

    /**
     * The full body is shown; the short body stands in when the item has none.
     */
    private void showNews(NewsHistory newsItem) {
        titleView.setText(newsItem.getNewsTitle());
        String body = newsItem.getNewsBody();
        // For example, a null or empty body shows the short body instead.
        bodyView.setText(body != null && !body.isEmpty() ? body : newsItem.getNewsShortBody());
        // A null or empty picture path hides the image view with GONE, so it takes no space.
        if (newsItem.getPicture() != null && !newsItem.getPicture().isEmpty()) {
            pictureView.setVisibility(View.VISIBLE);
            // The picture path is added to the image base URL, and the same drawable is shown
            // while the image loads.
            Glide.with(this).load(ApiUrls.imageBaseUrl + newsItem.getPicture())
                    .fallback(R.drawable.driver_detatils)
                    .placeholder(R.drawable.driver_detatils)
                    .into(pictureView);
        } else {
            pictureView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNavigationClicked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        setApprovalListener(this);
        setConnectionListener(this);
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // The internet dialog follows the connection state.
        if (isConnected) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    @Override
    public void onGpsConnectionChanged(boolean isEnabled) {
        if (isEnabled) {
            dismissGpsDialog();
        } else {
            showGpsDialog();
        }
    }

    @Override
    public void onAdminApproved() {
        onLocationEnabled();
    }

    @Override
    public void onAdminDeclined() {
        onLocationDisabled();
    }
}
