/*
 * Fills a grid with apps from a remote JSON catalog, keeping only those that are not installed as
 * non-system packages on the device. onCreateView reuses the list cached in the package-named
 * preferences when its "Date" string equals today's formatted date; otherwise it fetches the
 * catalog with Volley, filters it through getNonSystemPackages, shows it, and saves both the list
 * and the date. Item clicks re-read the cached list and open the store page for the package at the
 * tapped position.
 */
package com.pelvador.coffeemugphotoframe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MoreAppsFragment extends androidx.fragment.app.Fragment {
    /**
     * Set to the app's own package name in onCreateView; the same value also names the preferences
     * file.
     */
    public static String packageName = "";
    /**
     * Before each download this is replaced by the catalog.url system property, or by a built-in
     * default when that property is unset.
     */
    private static String jsonUrl = "https://catalog.example/json/newlist.php";
    public String savedAppsJson;
    public String currentDate;
    public String savedDate;
    GridView gridView;
    SharedPreferences prefs;
    AppActions networkHelper;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        View moreAppsLayout = inflater.inflate(R.layout.fragment_ad, container, false);
        networkHelper = new AppActions(getContext());
        packageName = getContext().getPackageName();
        // Locale-formatted date with no time of day, so two calls on the same day give the same
        // string; a list saved yesterday compares unequal and is downloaded again.
        currentDate = DateFormat.getDateInstance().format(new Date());
        prefs = getContext().getSharedPreferences(packageName, Context.MODE_PRIVATE);
        savedDate = prefs.getString("Date", null);
        gridView = moreAppsLayout.findViewById(R.id.gg1);
        final ProgressBar progressView = moreAppsLayout.findViewById(R.id.progress_view);
        final SharedPreferences.Editor editor = prefs.edit();


        savedAppsJson = prefs.getString("name", null);
        // The cached list is reused only on the day it was downloaded.
        if (savedDate == null || !savedDate.equals(currentDate) || savedAppsJson == null) {
            jsonUrl = System.getProperty("catalog.url", "https://api.example/getjson.php?user=user@mail.example");
            // When offline, the progress bar is hidden and the grid stays empty; an outdated cache
            // is not shown.
            if (networkHelper.isNetworkConnected()) {
                JsonObjectRequest request = new JsonObjectRequest(jsonUrl, null, new Response.Listener<JSONObject>() {
                    @Override
                    public final void onResponse(JSONObject response) {
                        progressView.setVisibility(View.GONE);
                        try {
                            // Any status other than "1" leaves the grid without an adapter and the
                            // cache unchanged.
                            if (response.getString("status").equals("1")) {
                                JSONArray jsonArray = response.getJSONArray("data");
                                JSONArray finalAppList = new JSONArray();
                                ArrayList<String> packages = getNonSystemPackages();
                                // Skip apps that are already installed.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // For example, 10 catalog entries with 3 of them already
                                    // installed leave 7 entries that are shown and cached.
                                    if (!packages.contains(jsonArray.getJSONObject(i).getString("package")))
                                        finalAppList.put(jsonArray.getJSONObject(i));
                                }
                                AppListAdapter adapter = new AppListAdapter(getContext(), finalAppList);
                                gridView.setAdapter(adapter);
                                String currentDate = DateFormat.getDateInstance().format(new Date());
                                // The filtered list is the one cached, so positions read back from
                                // the cache line up with the grid.
                                editor.putString("name", finalAppList.toString());
                                editor.putString("Date", currentDate);
                                editor.apply();

                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public final void onErrorResponse(VolleyError error) {
                        progressView.setVisibility(View.GONE);
                    }
                });
                // A new request queue is built for this single request; Volley delivers both
                // callbacks on the main thread.
                Volley.newRequestQueue(getContext()).add(request);
            } else {
                progressView.setVisibility(View.GONE);
            }
        } else {
            try {
                progressView.setVisibility(View.GONE);
                JSONArray appsArray = new JSONArray(savedAppsJson);
                AppListAdapter adapter = new AppListAdapter(getContext(), appsArray);
                gridView.setAdapter(adapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapter, View view, int position, long l) {
                // Reads from the cache rather than the adapter; a list that was shown from the
                // cache or just saved to it matches it position for position.
                savedAppsJson = prefs.getString("name", null);
                try {
                    JSONArray appsArray = new JSONArray(savedAppsJson);
                    String packageName = appsArray.getJSONObject(position).getString("package");

                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return moreAppsLayout;
    }

    /**
     * Collects the package names of installed apps that lack FLAG_SYSTEM, used to drop catalog
     * entries the user already has; calls getActivity, so the fragment must be attached.
     */
    public final ArrayList<String> getNonSystemPackages() {
        ArrayList<String> packages = new ArrayList<>();
        List<PackageInfo> packs = getActivity().getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                packages.add(p.packageName);
            }
        }
        return packages;
    }

    /**
     * Feeds a JSONArray of app objects to the GridView, reading "name" and "icon_link" from each
     * one.
     */
    public final class AppListAdapter extends BaseAdapter {
        Context context;
        JSONArray apps;
        private LayoutInflater inflater;

        public AppListAdapter(Context context, JSONArray apps) {
            this.apps = apps;
            this.context = context;

        }

        @Override
        public final int getCount() {
            return apps.length();

        }

        @Override
        public final Object getItem(int location) {
            // Returns the position itself, not the JSON object; the click handler does not use it.
            return location;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {

            // Created lazily on first use; the context must be an Activity for this cast to
            // succeed.
            if (inflater == null)
                inflater = ((Activity) context).getLayoutInflater();

            // Recycled rows are reused, and only their title text and thumbnail image are reset.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.app_list, null);

            TextView title = convertView.findViewById(R.id.title); // title
            ImageView thumbNail = convertView.findViewById(R.id.thumbnail); // thumbnail
            try {
                JSONObject app = apps.getJSONObject(position);
                title.setText(app.getString("name"));
                Glide.with(context).load(app.getString("icon_link")).centerCrop().into(thumbNail);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;

        }
    }
}
