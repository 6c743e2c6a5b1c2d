/*
 * Runs the app's main screen: a tabbed pager with a frames picker and a more-apps list, an options
 * menu that hands most items to AppActions, and an exit dialog shown on back press. onCreate
 * builds the pager, asks for storage permission on API 23 and later, prepares the pulsing icon
 * animation and then runs handleIntent, which subscribes to messaging topics and opens a store
 * page when an intent or local broadcast carries a package name. The exit dialog shows the app
 * list that MoreAppsFragment cached as JSON under the "name" key of the package-named preferences
 * file, so the dialog's grid stays empty until that fragment has saved a list.
 */
package com.pelvador.coffeemugphotoframe;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Grid inside the exit dialog; reassigned each time onBackPressed builds a new dialog.
     */
    RecyclerView appGrid;
    /**
     * One instance is started on every icon that AppGridAdapter binds, so all icons in the grid
     * pulse in step.
     */
    ScaleAnimation iconAnimation;
    AppActions adManager;
    private ViewPager pager;
    private MainPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ImagePickerFragment framesFragment;
    private MoreAppsFragment moreAppsFragment;
    /**
     * Receiver registered by the latest handleIntent call; onDestroy unregisters it.
     */
    private BroadcastReceiver receiver;

    /**
     * Called from onCreate and from onNewIntent, so both topic subscriptions are repeated on each
     * call. A non-empty EXTRA_PACKAGE in the given intent opens its store page at once, and while
     * the receiver is registered any local ACTION_NOTIFICATION broadcast does the same.
     */
    private void handleIntent(Intent intent) {
        FirebaseMessaging.getInstance().subscribeToTopic(ImageSelection.TOPIC);
        FirebaseMessaging.getInstance().subscribeToTopic(getPackageName());
        // One receiver at a time: the one an earlier call registered is replaced.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
        receiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                if (!intent.getAction().equals(ImageSelection.ACTION_DISMISS)) {
                    if (intent.getAction().equals(ImageSelection.ACTION_NOTIFICATION)) {
                        openPlayStore(intent);
                    }
                }

            }
        };
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, new IntentFilter(ImageSelection.ACTION_NOTIFICATION));

        // Null intents and missing or empty extras are all skipped; for example, a plain launcher
        // start carries no extra and opens nothing.
        if (intent != null && intent.getStringExtra(ImageSelection.EXTRA_PACKAGE) != null && !intent.getStringExtra(ImageSelection.EXTRA_PACKAGE).equals("")) {
            openPlayStore(intent);
        }
    }

    /**
     * Appends the EXTRA_PACKAGE value to the store details page address and views it, with
     * FLAG_ACTIVITY_NEW_TASK so the viewer opens in its own task.
     */
    private void openPlayStore(Intent intent) {
        String storeLink = "https://play.google.com/store/apps/details?id=" + intent.getStringExtra(ImageSelection.EXTRA_PACKAGE);
        Intent googlePlayIntent = new Intent(Intent.ACTION_VIEW);
        googlePlayIntent.setData(Uri.parse(storeLink));
        googlePlayIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(googlePlayIntent);
    }


    /**
     * Returns true when WRITE_EXTERNAL_STORAGE is already granted; otherwise it starts an
     * asynchronous request with code 5 and returns false, and the user's answer arrives later in
     * onRequestPermissionsResult.
     */
    public final boolean checkStoragePermission() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE");
            androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 5);
            return false;
        }
        return true;
    }

    /**
     * Replaces the default back behaviour: super is not called, so back only opens the exit
     * dialog, and the activity ends only through the dialog's exit button.
     */
    @Override
    public void onBackPressed() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_layout);

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        Window window = dialog.getWindow();
        // Three quarters of each screen side, with the division done first; a 1082-pixel width
        // gives 1082/4 = 270, times 3 = 810.
        window.setLayout(width / 4 * 3, height / 4 * 3);
        dialog.show();

        SharedPreferences prefs = getSharedPreferences(getApplicationContext().getPackageName(), MODE_PRIVATE);
        // Same file and key that MoreAppsFragment writes; null when that fragment has never saved
        // a list, and the grid then gets no adapter.
        String savedAppsJson = prefs.getString("name", null);

        if (savedAppsJson != null) {
            try {
                JSONArray appsArray = new JSONArray(savedAppsJson);
                AppGridAdapter mAdapter = new AppGridAdapter(getApplicationContext(), appsArray);
                appGrid = dialog.findViewById(R.id.appgrid);
                appGrid.setHasFixedSize(true);
                // Two columns, scrolling vertically.
                appGrid.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                appGrid.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), appGrid, new RecyclerItemClickListener.ItemClickListener() {
                    @Override
                    @SuppressLint("ResourceAsColor")
                    public final void onItemClick(View view, int position) {
                        try {
                            // The tapped position matches the adapter's, because both the click
                            // handler and AppGridAdapter read the same appsArray.
                            String packageName = appsArray.getJSONObject(position).getString("package");

                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                            startActivity(intent);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }));
                appGrid.setAdapter(mAdapter);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // exitImage dismisses and finishes; cancelImage only dismisses.
        Button cancelButton = dialog.findViewById(R.id.cancelImage);
        Button exitButton = dialog.findViewById(R.id.exitImage);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Fragments must be added before setAdapter, since the adapter's count and titles come from
     * the lists addFragment fills; the order of the calls sets the tab order.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        adManager = new AppActions(this);
        framesFragment = new ImagePickerFragment();
        moreAppsFragment = new MoreAppsFragment();
        pager = findViewById(R.id.pager);

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());

        pagerAdapter.addFragment(framesFragment, "Frames");
        pagerAdapter.addFragment(moreAppsFragment, "More Apps [AD]");
        pager.setAdapter(pagerAdapter);

        tabLayout = findViewById(R.id.tab);
        tabLayout.setupWithViewPager(pager);
        // Runtime permission requests exist only from API 23 on; older versions grant the
        // permission at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkStoragePermission();
        }
        // Scales from 100% to 90% around the view's center over 300 ms and then reverses, forever:
        // a 100-pixel icon shrinks to 90 pixels and back every 600 ms.
        iconAnimation = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        iconAnimation.setDuration(300);
        iconAnimation.setInterpolator(new LinearInterpolator());
        iconAnimation.setRepeatCount(Animation.INFINITE);
        iconAnimation.setRepeatMode(Animation.REVERSE);
        handleIntent(getIntent());
        adManager.loadNativeBannerAd(this, getString(R.string.Main_Activity_Native_Banner));
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in handleIntent.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * setIntent makes later getIntent calls return the new intent; handleIntent runs only when
     * that intent carries a non-empty EXTRA_PACKAGE, so the subscriptions and receiver are
     * refreshed only then.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (getIntent() != null && getIntent().getStringExtra(ImageSelection.EXTRA_PACKAGE) != null && !getIntent().getStringExtra(ImageSelection.EXTRA_PACKAGE).equals("")) {
            handleIntent(getIntent());
        }
    }

    /**
     * Each known item goes to AppActions or opens AlbumsActivity; the value from super is returned
     * for every item, handled or not.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.more:
                adManager.openMarketSearch();
                break;
            case R.id.share_this_app:
                adManager.shareApp();
                break;
            case R.id.privacy_policy:
                adManager.openWebsite();
                break;
            case R.id.action_like:
                adManager.openAppStorePage();
                break;
            case R.id.action_albums:
                startActivity(new Intent(this, AlbumsActivity.class));
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles only request code 5 from checkStoragePermission. An empty result array means the
     * request was interrupted, and it is treated the same as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 5:
                if ((grantResults.length <= 0) || (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
                    // Not cancelable, so the user must choose Ok, which asks again through
                    // checkStoragePermission, or Exit, which finishes the activity; the loop
                    // repeats until the permission is granted or the user exits.
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle(R.string.storage_permission_msg);
                    alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            checkStoragePermission();
                        }
                    });

                    alertDialog.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    alertDialog.show();

                }
                break;
        }
    }

    /**
     * Fixed set of pages: fragments and titles are parallel lists that addFragment keeps the same
     * length, so one position indexes both.
     */
    final class MainPagerAdapter extends FragmentPagerAdapter {
        private List<androidx.fragment.app.Fragment> fragments = new ArrayList<>();
        private List<String> titles = new ArrayList<>();

        public MainPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public final androidx.fragment.app.Fragment getItem(int position) {
            return fragments.get(position);
        }

        public final void addFragment(androidx.fragment.app.Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public final int getCount() {
            return fragments.size();
        }
    }

    /**
     * Binds the cached app JSON objects to the exit-dialog grid, reading "icon_link" and "name"
     * from each one.
     */
    final class AppGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Context context;
        private JSONArray items;

        private AppGridAdapter(Context c, JSONArray appsArray) {
            context = c;
            items = appsArray;
        }

        @Override
        public final int getItemCount() {
            return items.length();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AppViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ad_main_exit, parent, false));
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // A missing key stops binding at that field; without "name", for example, the icon
            // still loads and pulses, but the label keeps the text the recycled view last showed.
            try {
                JSONObject data = items.getJSONObject(position);
                AppViewHolder appViewHolder = (AppViewHolder) holder;
                Glide.with(context).load(data.getString("icon_link")).centerCrop().into(appViewHolder.iconView);
                appViewHolder.iconView.startAnimation(iconAnimation);
                appViewHolder.nameView.setText(data.getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        final class AppViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            ImageView iconView;

            public AppViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.app_name);
                iconView = itemView.findViewById(R.id.app_icon);
            }
        }
    }
}
