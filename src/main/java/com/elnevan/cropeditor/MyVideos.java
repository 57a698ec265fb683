/*
 * Shows the .mp4 videos saved in the VideoCropEditor folder on external storage as a one-column
 * list, newest first, and opens SharingActivity for a tapped video. onCreate starts
 * LoadVideosTask. Its background step fills videoPaths through loadVideoFiles, and its UI-thread
 * step sorts the paths, builds the row lists and picks an adapter. Offline, GridVideoAdapter shows
 * videoPaths directly. Online, set_time_ad opens ad slots in three index-aligned lists shared with
 * NativeAdAdapter, loadNativeAd fills those slots one at a time, and tap positions are mapped back
 * to videoPaths indexes around the ad rows.
 */
package com.elnevan.cropeditor;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class MyVideos extends AppCompatActivity {
    /**
     * Absolute paths of the listed videos, filled on the worker thread and then reordered newest
     * first on the UI thread before any list is built from them.
     */
    private ArrayList<String> videoPaths = new ArrayList<>();
    private ProgressBar pb;
    private TextView load;
    private RecyclerView recyclerView;

    GridVideoAdapter videoListAdapter;
    /**
     * Set by loadVideoFiles when the folder listing has no entries at all; it is only printed.
     */
    private boolean folderEmpty = false;
    /**
     * Row contents for NativeAdAdapter: a path for each video row, null for an ad slot still
     * waiting for its ad, or the loaded native ad object.
     */
    private List<Object> displayItems = new ArrayList();
    /**
     * Per-row type at the same index as displayItems: null for a video, 200 for an empty ad slot,
     * 1 once a content ad fills it and 0 once an app install ad fills it.
     */
    private List<Object> itemTypes = new ArrayList();
    private NativeAdAdapter videoGridAdapter;
    /**
     * Per-row index at the same positions as displayItems: the video's own index for video rows
     * and 1000 for ad slots.
     */
    private List<Object> itemIndexes = new ArrayList();
    private NetworkInfo networkInfo;

    /**
     * Fills ad slots one after another, starting at 4 and moving in steps of 5. Whether the load
     * succeeds or fails, the next slot is requested, so the chain runs until the index passes the
     * end of displayItems.
     */
    private void loadNativeAd(final int i) {
        // Ends the chain. With 12 rows, slots 4 and 9 are requested and 14 stops here.
        if (i >= this.displayItems.size()) {
            return;
        }
        // Each call builds its own AdLoader that accepts either native format; the listener for
        // the format that arrives writes the ad into slot i, tags its type and redraws only that
        // row.
        AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(), getString(R.string.native_id));
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            public void onContentAdLoaded(NativeContentAd contentAd) {
                MyVideos.this.displayItems.set(i, contentAd);
                MyVideos.this.itemTypes.set(i, 1);
                MyVideos.this.videoGridAdapter.notifyItemChanged(i);
                Log.e("success content...vert", "5");
                MyVideos.this.loadNativeAd(i + 5);
            }
        });
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                MyVideos.this.displayItems.set(i, appInstallAd);
                MyVideos.this.itemTypes.set(i, 0);
                MyVideos.this.videoGridAdapter.notifyItemChanged(i);
                MyVideos.this.loadNativeAd(i + 5);
                Log.e("success insta...vert", "5");
            }
        });
        builder.withAdListener(new AdListener() {
            public void onAdFailedToLoad(int errorCode) {
                Log.e("fail...vert", i + "");
                MyVideos.this.loadNativeAd(i + 5);
            }
        });
        builder.build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Copies every sorted path into displayItems as a video row, with its own index in itemIndexes
     * and a null type, so the three lists hold one entry per video before ad slots are inserted.
     */
    private void laod_ad_data() {
        for (int i = 0; i < this.videoPaths.size(); i++) {
            this.itemIndexes.add(i, i);
            this.displayItems.add(this.videoPaths.get(i));
            this.itemTypes.add(null);
        }
    }

    private void set_time_ad() {
        // Allowance that lets slots go past the video count: 10 videos give 0, 20 give 3, and
        // below 8 videos it goes negative (5 give -1), which tightens the cut-off.
        int myapp = (videoPaths.size()/4)-2;

        // Every fifth list position (4, 9, 14, ...) becomes an ad slot, so each ad follows four
        // videos. Inserting shifts later items right, and because displayItems grows while the loop runs,
        // the bound is re-read every pass.
        for (int i = 4; i <= displayItems.size(); i += 5) {
            // Worked example with 10 videos: i=4 passes 4<=10 and is inserted (11 entries), i=9
            // passes 9<=10 and is inserted (12 entries), and i=14 exceeds 12 entries so the loop
            // stops, leaving ad slots at 4 and 9.
            if(i<=(videoPaths.size()+myapp)) {
                if(videoPaths.size()!=4) {
                    // itemIndexes, displayItems and itemTypes are index-aligned lists; all three must get an entry at
                    // the same position or the adapter reads mismatched rows.
                    itemIndexes.add(i, 1000);
                    displayItems.add(i,null);
                    itemTypes.add(i,200);// ad objec
                }
            }

        }
    }

    /**
     * Counts the device as online only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable_management() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void load_ad() {
        // Posted so the first ad load starts after the list and adapter are set up later in
        // onPostExecute. loadNativeAd calls videoGridAdapter.notifyItemChanged, which needs that
        // adapter to exist.
        this.recyclerView.post(new Runnable() {
            public void run() {
                MyVideos.this.loadNativeAd(4);
            }
        });
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.myvideos);
        this.pb = (ProgressBar) findViewById(R.id.progress);
        this.load = (TextView) findViewById(R.id.loading_text);
        TextView textView = (TextView) findViewById(R.id.toolbarText1);
        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        AdView adView = (AdView) findViewById(R.id.adView);
        AdView adView2 = (AdView) findViewById(R.id.adView2);
        // Banners are hidden offline, but both still get a load request below, sharing one
        // AdRequest.
        if (!isNetworkAvailable_management()) {
            adView.setVisibility(View.GONE);
            adView2.setVisibility(View.GONE);
        } else {
            adView.setVisibility(View.VISIBLE);
            adView2.setVisibility(View.VISIBLE);
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView2.loadAd(adRequest);
        // The progress bar and loading text stay up until the task's onPostExecute.
        new LoadVideosTask().execute();
    }

    /**
     * Runs loadVideoFiles off the UI thread, then does all view work in onPostExecute on the UI
     * thread.
     */
    private class LoadVideosTask extends AsyncTask<Void, Void, Void> {
        private LoadVideosTask() {
        }

        protected void onPreExecute() {
            MyVideos.this.pb.setVisibility(View.VISIBLE);
            MyVideos.this.load.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        protected Void doInBackground(Void... voids) {
            System.out.println("aaaa Background");
            MyVideos.this.videoPaths.clear();
            MyVideos.this.loadVideoFiles();
            return null;
        }

        protected void onPostExecute(Void result) {
            System.out.println("eeeeeee          " + MyVideos.this.folderEmpty);
            // Loading has ended, with or without videos.
            MyVideos.this.pb.setVisibility(View.INVISIBLE);
            MyVideos.this.load.setVisibility(View.INVISIBLE);
            // With no paths no adapter is attached, so the list stays blank and only a toast is
            // shown.
            if (MyVideos.this.videoPaths.size() == 0) {
                Toast.makeText(MyVideos.this.getApplicationContext(), "No Saved Videos", Toast.LENGTH_SHORT).show();
            } else {
                System.out.println("aaaa Post " + MyVideos.this.videoPaths.size());
                // Must run before laod_ad_data so displayItems copies the paths newest first.
                MyVideos.this.sort_fileList_by_Date();
                ConnectivityManager connectivityManager = (ConnectivityManager) MyVideos.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                MyVideos.this.networkInfo = connectivityManager.getActiveNetworkInfo();
                MyVideos.this.laod_ad_data();
                // Uses the network state at the end of the scan, which may differ from the one
                // onCreate used for the banners.
                if (MyVideos.this.networkInfo == null || !MyVideos.this.networkInfo.isConnectedOrConnecting()) {
                    // Offline list holds video rows only, so a tap position is used directly as
                    // the videoPaths index.
                    MyVideos.this.videoListAdapter = new GridVideoAdapter(MyVideos.this, MyVideos.this.videoPaths);
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(MyVideos.this.getApplicationContext(), 1);
                    MyVideos.this.recyclerView.setLayoutManager(gridLayoutManager);
                    MyVideos.this.recyclerView.setAdapter(MyVideos.this.videoListAdapter);
                    MyVideos.this.recyclerView.addOnItemTouchListener(new RecyclerClickListener(MyVideos.this.getApplicationContext(), new RecyclerClickListener.OnItemClickListener() {
                        public void onItemClick(View view, int i) {
                            Intent intent = new Intent(MyVideos.this.getApplicationContext(), SharingActivity.class);
                            intent.putExtra("path", MyVideos.this.videoPaths.get(i));
                            intent.putExtra("showing", true);
                            MyVideos.this.startActivity(intent);
                        }
                    }));
                } else {
                    // set_time_ad must finish before NativeAdAdapter is created, since the adapter
                    // is handed the lists as they stand and the first ad request targets slot 4.
                    MyVideos.this.set_time_ad();
                    MyVideos.this.load_ad();
                    MyVideos.this.recyclerView.setHasFixedSize(true);
                    GridLayoutManager gridLayoutManager2 = new GridLayoutManager(MyVideos.this.getApplicationContext(), 1);
                    MyVideos.this.videoGridAdapter = new NativeAdAdapter(MyVideos.this, MyVideos.this.itemIndexes, MyVideos.this.displayItems, MyVideos.this.itemTypes,MyVideos.this.videoPaths);
                    gridLayoutManager2.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        public int getSpanSize(int i) {
                            int viewType = MyVideos.this.videoGridAdapter.getItemViewType(i);
                            return (viewType == 0 || viewType == 1) ? 1 : -1;
                        }
                    });
                    MyVideos.this.recyclerView.setLayoutManager(gridLayoutManager2);
                    MyVideos.this.recyclerView.setAdapter(MyVideos.this.videoGridAdapter);
                    MyVideos.this.recyclerView.addOnItemTouchListener(new RecyclerClickListener(MyVideos.this.getApplicationContext(), new RecyclerClickListener.OnItemClickListener() {
                        public void onItemClick(View view, int i) {
                            // Positions 4, 9, 14 and so on are ad slots and are ignored. For any
                            // other position, i2/5 counts the ad slots before it: position 6 gives
                            // 7/5 = 1 and maps to video 5, and position 10 gives 11/5 = 2 and maps
                            // to video 8.
                            if (i != 4) {
                                int i2 = i + 1;
                                if (i2 % 5 != 0) {
                                    int i3 = i - (i2 / 5);
                                    Intent intent = new Intent(MyVideos.this.getApplicationContext(), SharingActivity.class);
                                    intent.putExtra("path", MyVideos.this.videoPaths.get(i3));
                                    intent.putExtra("showing", true);
                                    MyVideos.this.startActivity(intent);
                                }
                            }
                        }
                    }));
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Sorts File objects oldest first by last-modified time, then refills videoPaths by walking
     * the array backwards; a file whose time cannot be read reports 0 and so ends up last.
     */
    void sort_fileList_by_Date() {
        File[] files = new File[this.videoPaths.size()];
        for (int i = 0; i < this.videoPaths.size(); i++) {
            files[i] = new File(this.videoPaths.get(i));
        }
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File file, File file2) {
                long lastModified = file.lastModified();
                long lastModified2 = file2.lastModified();
                if (lastModified < lastModified2) {
                    return -1;
                }
                return lastModified == lastModified2 ? 0 : 1;
            }
        });
        // newest first
        this.videoPaths.clear();
        for (int i2 = files.length - 1; i2 >= 0; i2--) {
            this.videoPaths.add(files[i2].getAbsolutePath());
        }
    }

    /**
     * Runs on the AsyncTask worker thread and fills videoPaths with the .mp4 files in the app's
     * folder. An empty folder only sets folderEmpty and adds nothing.
     */
    public void loadVideoFiles() {
        this.videoPaths.removeAll(this.videoPaths);
        this.videoPaths.clear();
        // The folder sits under the external storage root; mkdirs creates it on first run so there
        // is a directory to list.
        File file = new File(Environment.getExternalStorageDirectory(), "/VideoCropEditor/");
        file.mkdirs();
        File[] listFiles = file.listFiles();
        // A null listing skips the empty flag and falls through to the isDirectory check. Only
        // names ending exactly in lowercase .mp4 are kept.
        if (listFiles != null && listFiles.length == 0) {
            this.folderEmpty = true;
        } else if (file.isDirectory()) {
            // The folder is listed a second time here instead of reusing listFiles.
            for (File videoFile : file.listFiles()) {
                String path = videoFile.getAbsolutePath();
                if (path.endsWith(".mp4")) {
                    this.videoPaths.add(path);
                }
            }
        }
    }
}
