/*
 * Shows one saved image, passed in by path, and offers sharing, setting it as wallpaper, deleting
 * it or opening the albums, plus a list of promoted apps. onCreate decodes the file, sizes the
 * preview from the screen metrics, then builds a share row of installed apps whose labels begin
 * with names in ImageSelection.shareApps, capped at three and followed by a fixed More entry.
 * ShareAdapter turns that list into icons that fire share intents through the app's FileProvider.
 * AppGridAdapter renders a JSON array from shared preferences in two alternating card layouts.
 * Deleting the image also updates the album grid through AlbumsActivity's static removeAndRefresh.
 */
package com.pelvador.coffeemugphotoframe;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinalActivity extends androidx.appcompat.app.AppCompatActivity {
    Bitmap bitmap;
    ImageView previewImage;
    GridView shareGrid;
    AppActions promoHelper;
    RecyclerView appGrid;
    /**
     * Screen size in pixels, read in onCreate and reused for the wallpaper bitmap and the width of
     * the delete dialog.
     */
    int screenWidth, screenHeight;
    RelativeLayout imageLayout;
    /**
     * Taken from the final_image_path extra; every share, wallpaper and delete action works on
     * this file.
     */
    String imagePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final);
        androidx.appcompat.app.ActionBar actionBar = getDelegate().getSupportActionBar();
        actionBar.setTitle("Save Image");
        actionBar.setDisplayHomeAsUpEnabled(true);

        promoHelper = new AppActions(FinalActivity.this);

        imageLayout = findViewById(R.id.image_layout);
        shareGrid = findViewById(R.id.share_grid);

        // The activity needs extras carrying final_image_path; if it is started without extras, b
        // is null and onCreate fails here.
        Bundle b = getIntent().getExtras();
        imagePath = b.getString("final_image_path");
        previewImage = findViewById(R.id.saved_image);

        // decodeFile returns null when the file is missing or is not an image; the null is kept so
        // the wallpaper action can detect it.
        bitmap = BitmapFactory.decodeFile(imagePath);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // The image area takes a fixed share of the screen: on a 1080x1920 display the layout
        // becomes 768 px tall (1920 / 2.5) and the preview 540 px wide.
        ViewGroup.LayoutParams layoutParams = imageLayout.getLayoutParams();
        layoutParams.height = (int) (screenHeight/2.5);

        ViewGroup.LayoutParams glayoutParams = previewImage.getLayoutParams();
        glayoutParams.width = screenWidth / 2;

        if (bitmap != null) {
            previewImage.setImageBitmap(bitmap);
        }

        final Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);

        String path = "android.resource://" + getApplicationContext().getPackageName() + "/drawable/nscrollimage1";
        Uri uri = Uri.parse(path);

        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

        final List<ResolveInfo> resolvedInfoList = getPackageManager().queryIntentActivities(shareIntent, 0);
        ArrayList<ShareTarget> shareItems = new ArrayList<>();

        // The outer loop walks the wanted names in order, so shareItems follows the order of
        // ImageSelection.shareApps rather than the package manager's order.
        for (int i = 0; i < ImageSelection.shareApps.size(); i++) {
            for (ResolveInfo resInfo : resolvedInfoList) {
                // Case-insensitive prefix match on the visible label: with a wanted name "notes",
                // a label "Notes Plus" matches, while "My Notes" does not.
                if (!resInfo.activityInfo.loadLabel(getPackageManager()).toString().toLowerCase().startsWith(ImageSelection.shareApps.get(i).toLowerCase()))
                    continue;

                ShareTarget item = new ShareTarget();
                item.label = "" + resInfo.activityInfo.loadLabel(getPackageManager()).toString();
                item.packageName = "" + resInfo.activityInfo.packageName;
                item.icon = resInfo.activityInfo.loadIcon(getApplicationContext().getPackageManager());

                // The cap is checked after the item is built; once three are added, each later
                // match breaks out of the inner loop, so at most three app targets are kept.
                if (shareItems.size() >= 3) {
                    break;
                }
                shareItems.add(item);
            }
        }

        // The More entry is appended last and has no package; ShareAdapter treats the last
        // position as this entry and opens a general chooser for it.
        ShareTarget shareItem = new ShareTarget();
        shareItem.label = "More";
        shareItem.icon = androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.sharemore);
        shareItems.add(shareItem);

        shareGrid.setAdapter(new ShareAdapter(getApplicationContext(), shareItems));

        // Initializing the more apps list
        String moreApps = getSharedPreferences(getApplicationContext().getPackageName(), MODE_PRIVATE).getString("name", null);
        if (moreApps != null) {
            try {
                JSONArray apps = new JSONArray(moreApps);
                // Each element is expected to hold icon_link, name and package, which
                // AppGridAdapter reads.
                AppGridAdapter appAdapter = new AppGridAdapter(getApplicationContext(), apps);

                appGrid = findViewById(R.id.appgrid);
                appGrid.setHasFixedSize(true);
                // One span with nested scrolling off lets the list scroll with its parent instead
                // of on its own.
                appGrid.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
                appGrid.setNestedScrollingEnabled(false);
                appGrid.setAdapter(appAdapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        promoHelper.loadNativeBannerAd(FinalActivity.this, getString(R.string.Final_Activity_Native_Banner));

    }

    /**
     * Adapts ShareTarget entries for the share GridView; the position a row is built for decides
     * both its label colour and which intent its icon fires.
     */
    public final class ShareAdapter extends BaseAdapter {
        Context context;
        ArrayList<ShareTarget> items;
        LayoutInflater inflater;

        @SuppressLint({"WrongConstant"})
        public ShareAdapter(Context context, ArrayList<ShareTarget> items) {
            this.context = context;
            this.items = items;

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row and ignores convertView, so no recycled row carries a
            // listener bound to an older position.
            ShareViewHolder holder = new ShareViewHolder();

            convertView = inflater.inflate(R.layout.item_layout, null);

            holder.icon = convertView.findViewById(R.id.shareicon);
            holder.label = convertView.findViewById(R.id.appnametv);

            holder.icon.setImageDrawable(items.get(position).icon);
            holder.label.setText(items.get(position).label);

            // The colour lookup uses whole-label, case-insensitive equality, while selection used
            // a prefix, so "Notes Plus" picked by "notes" keeps the default colour. shareAppColors
            // must run parallel to shareApps, each entry a string Color.parseColor accepts.
            for (int i = 0; i < ImageSelection.shareApps.size(); i++) {
                if (items.get(position).label.equalsIgnoreCase(ImageSelection.shareApps.get(i))) {
                    holder.label.setTextColor(Color.parseColor(ImageSelection.shareAppColors.get(i)));
                    break;
                }
            }

            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The store link for this package goes in as text beside the image in both
                    // branches.
                    String paylink = "https://play.google.com/store/apps/details?id=" + getPackageName();
                    // getUriForFile throws if the path lies outside the provider's configured
                    // roots; that, like a failed start, is only logged.
                    try {
                        // The last position is the More entry: no package is set, so the chooser
                        // lists every app that takes an image.
                        if (position == (items.size() - 1)) {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("image/*");
                            // The authority is the app's own FileProvider, as in EditingActivity.
                            Uri uriToImage = FileProvider.getUriForFile(FinalActivity.this, getPackageName() + ".provider", new File(imagePath));
                            intent.putExtra(Intent.EXTRA_STREAM, uriToImage);
                            intent.putExtra(Intent.EXTRA_TEXT, "Try this app : " + paylink);

                            startActivity(Intent.createChooser(intent, "Share Image using " + items.get(position).label));
                        } else {
                            // Other positions pin the intent to the matched package, so only that
                            // app is offered.
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/*");
                            Uri uriToImage = FileProvider.getUriForFile(FinalActivity.this, getPackageName() + ".provider", new File(imagePath));
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "Try this app : " + paylink);
                            shareIntent.setPackage(items.get(position).packageName);

                            startActivity(Intent.createChooser(shareIntent, "Share Image using " + items.get(position).label));
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            });

            return convertView;
        }

        final class ShareViewHolder {
            TextView label;
            ImageView icon;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.setWallpaper:
                if (Build.VERSION.SDK_INT < 24) {
                    Intent i = new Intent(Intent.ACTION_ATTACH_DATA);
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    File wallpaperFile = new File(imagePath);
                    i.setDataAndType(Uri.fromFile(wallpaperFile), "image/*");
                    i.putExtra("mimeType", "image/*");
                    Intent chooser = Intent.createChooser(i, "Set as");
                    startActivity(chooser);
                } else if (bitmap == null) {
                    // The image file is missing or could not be decoded.
                    Toast.makeText(getApplicationContext(), "Image not found", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        // The bitmap is scaled to the screen less 10 px each way, e.g. 1080x1920
                        // becomes 1070x1910; an IOException here is only logged and no toast
                        // appears.
                        WallpaperManager.getInstance(getApplicationContext()).setBitmap(Bitmap.createScaledBitmap(bitmap, screenWidth - 10, screenHeight - 10, true));
                        Toast.makeText(getApplicationContext(), "Updated wallpaper successfully", Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return super.onOptionsItemSelected(item);

            case R.id.action_albums:
                Intent in = new Intent(FinalActivity.this, AlbumsActivity.class);
                startActivity(in);
                return super.onOptionsItemSelected(item);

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

            case R.id.delete:
                // The confirmation dialog is 1/1.2 of the screen wide, e.g. 900 px on a 1080 px
                // screen.
                final Dialog dialog = new Dialog(FinalActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_title);
                dialog.getWindow().setLayout((int) (screenWidth / 1.2), ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_round);
                dialog.show();
                // Not cancelable: back and outside taps do nothing, so the user must press Yes or
                // No.
                dialog.setCancelable(false);

                TextView txtTitle = dialog.findViewById(R.id.txt_title);
                txtTitle.setText("Do you want to delete?");

                Button cancelbutton = dialog.findViewById(R.id.btn_cancel);
                cancelbutton.setText("No");
                Button exitbutton = dialog.findViewById(R.id.btn_exit);
                exitbutton.setText("Yes");

                exitbutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Whatever delete() returns, the media scan broadcast updates the media
                        // index for the path, removeAndRefresh updates the albums grid, and finish
                        // closes a screen whose file is gone.
                        File del = new File(imagePath);
                        del.delete();
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(del)));
                        AlbumsActivity.removeAndRefresh(imagePath);
                        dialog.dismiss();
                        finish();
                    }
                });

                cancelbutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });

                return super.onOptionsItemSelected(item);

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Share Targets
     */
    public final class ShareTarget {
        /**
         * Null for the More entry, which is not tied to one app.
         */
        String packageName;
        String label;
        Drawable icon;
    }

    /**
     * Shows promoted apps from the JSON array, alternating two card layouts by row parity.
     */
    final class AppGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private JSONArray apps;
        Context context;

        private AppGridAdapter(Context context, JSONArray item) {
            this.context = context;
            apps = item;
        }

        @Override
        public int getItemCount() {
            return apps.length();
        }

        @Override
        public int getItemViewType(int position) {
            // Even positions give type 0 and odd ones give 2, e.g. position 3 gives (3 % 2) * 2 =
            // 2; onCreateViewHolder maps 0 to layout_1 and 2 to layout_2.
            return (position % 2) * 2;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewholder = null;
            switch (viewType) {
                case 0:
                    viewholder = new AppCardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_1, parent, false));
                    break;
                case 2:
                    viewholder = new AppCardAltHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_2, parent, false));
                    break;
            }
            return viewholder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Same formula as getItemViewType, so the cast below matches the holder created for
            // this row.
            int type = (position % 2) * 2;

            try {
                // A missing key throws JSONException, which is logged and leaves the row partly
                // bound.
                final JSONObject app = apps.getJSONObject(position);

                switch (type) {
                    case 0:
                        final AppCardHolder view1 = (AppCardHolder) holder;
                        // The name field fills both the name and label views; the install button
                        // opens the store page for the package field.
                        Glide.with(context).load(app.getString("icon_link")).centerCrop().into(view1.icon);
                        view1.name.setText(app.getString("name"));
                        view1.label.setText(app.getString("name"));
                        view1.installButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // package is read at click time, so a missing package only fails
                                // that click.
                                try {
                                    String packagename = app.getString("package");
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+packagename));
                                    startActivity(intent);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    case 2:
                        final AppCardAltHolder view2 = (AppCardAltHolder) holder;
                        Glide.with(context).load(app.getString("icon_link")).centerCrop().into(view2.icon);
                        view2.name.setText(app.getString("name"));
                        view2.label.setText(app.getString("name"));
                        view2.installButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    String packagename = app.getString("package");
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+packagename));
                                    startActivity(intent);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Both holder classes bind the same four view ids; they differ only in the layout that was
         * inflated for them.
         */
        final class AppCardHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            Button installButton;
            TextView name;
            TextView label;

            public AppCardHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.app_name);
                label = itemView.findViewById(R.id.app_label);
                icon = itemView.findViewById(R.id.app_icon);
                installButton = itemView.findViewById(R.id.install_button);
            }
        }

        final class AppCardAltHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            Button installButton;
            TextView name;
            TextView label;

            public AppCardAltHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.app_name);
                label = itemView.findViewById(R.id.app_label);
                icon = itemView.findViewById(R.id.app_icon);
                installButton = itemView.findViewById(R.id.install_button);
            }

        }
    }

}
