/*
 * Lists the .jpg images saved in a folder named after the app on external storage as a two-column
 * staggered grid, and opens the save and share screen for a tapped image. The list, grid, empty
 * placeholder and adapter are static fields, so FinalActivity can call removeAndRefresh after
 * deleting a file and have this grid update. onCreate rebuilds the list from disk each time it
 * runs. An interstitial ad is loaded at start, shown after a tap opens an image, and loaded again
 * once dismissed.
 */
package com.pelvador.coffeemugphotoframe;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.pelvador.coffeemugphotoframe.adapters.ImageListAdapter;

import java.io.File;
import java.util.ArrayList;

public class AlbumsActivity extends AppCompatActivity {
    /**
     * Shared by the adapter and the click listener; grid positions are indices into this list, so
     * it must only change together with a notifyDataSetChanged call.
     */
    static ArrayList<String> imagePaths = new ArrayList<>();
    static RecyclerView albumRecycler;
    static ImageView emptyView;
    static ImageListAdapter albumAdapter;
    String[] fileNames;
    AppActions promoHelper;
    private InterstitialAd interstitialAd;

    // Drops a deleted image from the album list and updates the visible views.
    public static void removeAndRefresh(String s) {
        // remove(Object) drops only the first equal path; a path not in the list leaves it
        // unchanged, but the views are still refreshed.
        imagePaths.remove(s);
        // If onCreate has not run in this process, the static views and adapter are null; the
        // exception that follows is caught and ignored, so only the list changes.
        try {
            albumAdapter.notifyDataSetChanged();
            if (imagePaths.size() > 0) {
                albumRecycler.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                albumRecycler.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_albums);

        androidx.appcompat.app.ActionBar actionBar = getDelegate().getSupportActionBar();
        actionBar.setTitle("Albums");
        actionBar.setDisplayHomeAsUpEnabled(true);

        promoHelper = new AppActions(this);

        albumRecycler = findViewById(R.id.card_recycler);
        emptyView = findViewById(R.id.image);

        // The list is static and outlives a recreated activity, so it is emptied before rescanning
        // to avoid duplicate entries.
        imagePaths.clear();
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The folder is the external storage root plus app_name; if it does not exist or is a
        // plain file, the list stays empty and the placeholder is shown.
        File str = new File(root + "/" + getString(R.string.app_name));
        if (str.isDirectory()) {
            fileNames = str.list();
            // list() gives null when the folder can't be read; nothing is listed then.
            for (int i = 0; fileNames != null && i < fileNames.length; i++) {
                // The suffix match is case-sensitive, so a file ending in .JPG or .png is not
                // listed.
                if (fileNames[i].endsWith(".jpg")) {
                    imagePaths.add(str.toString()+"/"+fileNames[i]);
                }
            }
        }
        if (imagePaths.size()>0){
            albumRecycler.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }else {
            albumRecycler.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        albumRecycler.setHasFixedSize(true);
        albumRecycler.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        albumAdapter = new ImageListAdapter(AlbumsActivity.this, imagePaths);
        albumRecycler.setAdapter(albumAdapter);

        // Positions from the touch listener index imagePaths directly, which holds because the
        // adapter was built on that same list.
        albumRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), albumRecycler, new RecyclerItemClickListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                File imgFile = new File(imagePaths.get(position));
                String imagePath = imagePaths.get(position);
                Intent i = new Intent(AlbumsActivity.this.getApplicationContext(), FinalActivity.class);
                i.putExtra("final_image_path", imagePath);
                startActivity(i);
                // The ad is shown only after FinalActivity has been started, and only if a load
                // finished and that ad is still valid; otherwise the tap just navigates.
                if (interstitialAd != null && interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated()) {
                    interstitialAd.show();
                }
            }
        }));

        promoHelper.loadNativeBannerAd(AlbumsActivity.this, getString(R.string.Album_Activity_Native_Banner));

        // Instantiate the interstitial ad and load the ad.
        interstitialAd = new InterstitialAd(getApplicationContext(), getString(R.string.Album_Activity_Interstitial));
        InterstitialAdListener adListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            // Loading again after each dismissal keeps a new ad on the way for the next image tap.
            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                interstitialAd.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };
        // load the ad
        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(adListener)
                        .build());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.album_menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // The null check covers a destroy that happens before onCreate reached the ad setup.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home goes back and reports the event handled; the other items hand off to AppActions and
        // then return the superclass result.
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.action_like:
                promoHelper.openAppStorePage();
                return super.onOptionsItemSelected(item);

            case R.id.more:
                promoHelper.openMarketSearch();
                return super.onOptionsItemSelected(item);

            case R.id.share_this_app:
                promoHelper.shareApp();
                return super.onOptionsItemSelected(item);

            case R.id.privacy_policy:
                promoHelper.openWebsite();
                return super.onOptionsItemSelected(item);

            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
