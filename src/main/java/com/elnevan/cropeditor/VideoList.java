/*
 * Lists the device's videos and opens the tapped one in VideoCropActivity. onCreate starts
 * LoadVideosTask, which reads file paths from MediaStore off the main thread; onPostExecute sorts
 * them newest first and seeds the parallel lists displayItems, itemTypes and itemIndexes. When a
 * network is connected or connecting, empty ad slots are inserted at 6, 13, 20 and on, native ads
 * are fetched into them one after another by loadAdAt, and a MixedAdapter is built over the three
 * lists; otherwise a LinearVideoAdapter is given the paths. A tap shows a loaded interstitial
 * first and opens the crop screen when it closes or fails, or opens it at once.
 */
package com.elnevan.cropeditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class VideoList extends Activity {

    /**
     * Filled on the background thread by LoadVideosTask and read on the main thread afterwards;
     * after sortByDate it holds absolute paths, newest first.
     */
    ArrayList<String> videoPaths = new ArrayList<>();
    LinearVideoAdapter linearAdapter;
    RecyclerView recyclerView;
    Context appContext;
    private TextView emptyText;
    private String themeName;
    private NetworkInfo networkInfo;
    private InterstitialAd interstitialAd;
    private AdRequest adRequest;
private   MixedAdapter mixedAdapter;
/**
 * Position-aligned with itemTypes and itemIndexes: a path, or null at an empty ad slot until a
 * loaded ad object replaces it.
 */
private List<Object> displayItems = new ArrayList<>();
    /**
     * null for a video, 200 for an empty ad slot, then 1 for a content ad or 0 for an app install
     * ad once one loads.
     */
    private List<Object> itemTypes = new ArrayList<>();

 /**
  * Video index for each position, or 1000 at an ad slot.
  */
 private  List<Object> itemIndexes = new ArrayList<>();
/**
 * Fetches one native ad for slot index and, whether it loads as a content ad, loads as an app
 * install ad or fails, moves on to index + 7. The chain started at 6 therefore visits 6, 13, 20
 * and stops at the first index past the end of displayItems. Requests run one at a time because
 * each next request starts from the previous one's callback. On success, the slot's object and
 * type code are replaced and the adapter is told to rebind that position.
 */
private void loadAdAt(final int index) {
    // Stop once index exceeds data set size.
    if (index >= displayItems.size()) return;

    final AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(), getString(R.string.native_id));

    // Attach a native content ad listener.
    builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
        @Override
        public void onContentAdLoaded(NativeContentAd unifiedNativeAd) {

            // Attach a native content ad at the correct index.
            displayItems.set(index, unifiedNativeAd);
            // Type code 1 goes with a NativeContentAd; the install listener below uses 0.
            itemTypes.set(index,1);

            // Fire an adapter notification.
            mixedAdapter.notifyItemChanged(index);

            // Attempt to load another ad.
            Log.e("success content...vert",""+7);
            loadAdAt(index + 7);
        }
    });

    builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
        @Override
        public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
            // Attach a native app install ad at the correct index.
            displayItems.set(index, ad);
            itemTypes.set(index,0);
            // Fire an adapter notification.
            mixedAdapter.notifyItemChanged(index);


            // Attempt to load another ad.
            loadAdAt(index + 7);
            Log.e("success insta...vert",""+7);
        }
    });

    // Log the failure and move on to the next ad slot.
    builder.withAdListener(new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            Log.e("fail...vert",""+index);
            loadAdAt(index + 7);
        }
    });

    // A fresh request is built for each slot; this local shadows the activity's adRequest field,
    // which is left unchanged here.
    AdRequest adRequest = new AdRequest.Builder().build();
    AdLoader adLoader = builder.build();
    adLoader.loadAd(adRequest);
}
    /**
     * Seeds the three lists with one entry per video: position i maps to video index i, shows path
     * i and has a null type. For three videos they become [0,1,2], the three paths, and
     * [null,null,null]. It appends to whatever the lists already hold.
     */
    private void fillItemLists() {
        for (int i = 0; i < videoPaths.size(); i++) {
            itemIndexes.add(i,i);
            displayItems.add(videoPaths.get(i));
            itemTypes.add(null);
        }
    }

// Insert empty ad slots at every seventh position.
private void insertAdSlots() {

    // k limits how far into the list slots may go, and the loop bound grows by one with each
    // insert. For 20 videos, k = 20/6 - 2 = 1: i = 6 passes 6 <= 21 and the size becomes 21, i =
    // 13 passes and it becomes 22, i = 20 passes and it becomes 23, and i = 27 ends the loop,
    // giving slots at 6, 13 and 20. With exactly six videos no slot is added, and with fewer the
    // loop does not run.
    int k= (videoPaths.size() /6) -2;
    for (int i = 6; i <= displayItems.size(); i = i + 7) {

        if(i<=videoPaths.size()+(k) && videoPaths.size()!=6) {


            // Each insert shifts later entries up by one in all three lists at once, which keeps
            // them position-aligned.
            itemIndexes.add(i,1000);
            displayItems.add(i, null);
            itemTypes.add(i, 200);
        }
    }
}
    /**
     * Returns true only when an active network exists and reports connected; a null active network
     * counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    /**
     * Posting defers the first request until onPostExecute has finished, and by then mixedAdapter
     * has been assigned, so the ad callbacks have an adapter to notify. The chain starts at 6, the
     * first slot insertAdSlots creates.
     */
    private void loadFirstAd(){
        // Load the first ad once the RecyclerView has processed its pending work.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
            loadAdAt(6);
      }
        });
    }


    // Sorts the video paths, newest first.
    void sortByDate(){
        // The comparator orders oldest first, and reading the sorted array backwards below
        // reverses that: for modification times 10, 30 and 20 the final order is 30, 20, 10.
        // Comparing with < and == avoids squeezing a long difference into an int.
        File[] files = new File[videoPaths.size()];
        for (int i=0;i<videoPaths.size();i++){
            files[i]=new File(videoPaths.get(i));
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                long k = f1.lastModified();
                long l=f2.lastModified();
                if(k<l) return -1;
                else if(k==l) return 0;
                else return 1;
            }
        });

        videoPaths.clear();
        for(int j=files.length-1;j>=0;j--){
            videoPaths.add(files[j].getAbsolutePath());

        }




    }


    /**
     * Starts the video scan, then sets up the two banners and the interstitial; banners are hidden
     * when offline, but loadAd is still called on both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myvideos);

        recyclerView = findViewById(R.id.recyclerView);

        emptyText = findViewById(R.id.text);
        TextView title = findViewById(R.id.toolbarText1);
        appContext = getApplicationContext();
        // onPostExecute runs on the main thread after onCreate returns, so interstitialAd is set
        // before any click handler that uses it is installed.
        new LoadVideosTask().execute();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("please wait.........");

        AdView adView = findViewById(R.id.adView);
        AdView adView2 = findViewById(R.id.adView2);
        if (isNetworkAvailable()) {
            adView.setVisibility(View.VISIBLE);
            adView2.setVisibility(View.VISIBLE);

        } else {
            adView.setVisibility(View.GONE);
            adView2.setVisibility(View.GONE);
        }
        AdRequest adRequest2 = new AdRequest.Builder().build();
        adView.loadAd(adRequest2);
        adView2.loadAd(adRequest2);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

    }
    private ProgressDialog progressDialog;

    /**
     * Reads the paths in doInBackground, then builds the list UI in onPostExecute on the main
     * thread; onPreExecute adds nothing.
     */
    private class LoadVideosTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Query the file path of every video on external storage.
            Uri uri = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            // Only the DATA column, the file path, is requested; with no selection or sort order
            // all rows come back in the provider's order, and sortByDate reorders them later.
            String[] projection = {MediaStore.Video.VideoColumns.DATA};
            Cursor cursor = getContentResolver().query(uri, projection, null,
                    null, null);

            // A null cursor leaves videoPaths empty, which onPostExecute reports through the
            // empty-state text.
            if (null != cursor) {
                while (cursor.moveToNext()) {


                    videoPaths.add(cursor.getString(0));
                    System.out.println("tfgtfgt..........  " + cursor.getString(0));
                }
                cursor.close();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The empty-state text shows when no videos were found, but the setup below still runs
            // and leaves an empty list.
            if(videoPaths.size()==0)emptyText.setVisibility(View.VISIBLE);
            sortByDate();
            // This check also accepts a network that is still connecting, while
            // isNetworkAvailable, used for the banners, requires a connected one.
            networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // fillItemLists must run before insertAdSlots, which inserts into the seeded lists,
            // and both must run before the adapter is built from them.
            fillItemLists();
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                insertAdSlots();
                loadFirstAd();
                recyclerView.setHasFixedSize(true);


                mixedAdapter = new MixedAdapter(VideoList.this, itemIndexes,displayItems,itemTypes,videoPaths);
                // A single-span grid, so each row fills the width; the span lookup gives view
                // types 0 and 1 one span each.
                GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 1);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        switch (mixedAdapter.getItemViewType(position)) {
                            case 0:
                            case 1:
                                return 1;
                            default:
                                return -1;
                        }
                    }
                });
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(mixedAdapter);

                recyclerView.addOnItemTouchListener(new RecyclerClickListener(getApplicationContext(), new RecyclerClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view,final int position) {
                        // Positions 6, 13, 20 and on are the ad slots made by insertAdSlots, and
                        // tapping them does nothing: 6 is tested here and the rest by (position +
                        // 1) % 7 == 0.
                        if(position!=6) {

                             if((position+1)%7==0);
                            else {
                                // Map the list position back to the video index, skipping ad slots.
                                final int finalPos=(position)-((position+1)/7);
                                // Every full run of seven rows before a position holds one ad, so
                                // position 5 gives 5 - 0 = 5, position 7 gives 7 - 1 = 6, and
                                // position 15 gives 15 - 2 = 13 as the index into videoPaths.
                                if (interstitialAd.isLoaded()) {
                                    // With a loaded interstitial, the crop screen opens from the
                                    // ad's callbacks once it is closed or fails, and a new
                                    // interstitial request is started first so one may be ready
                                    // for the next tap.
                                    interstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7").build();
                                            interstitialAd.loadAd(adRequest);

                                            startActivity(com.elnevan.cropeditor.VideoCropActivity.createIntent(com.elnevan.cropeditor.VideoList.this, videoPaths.get(finalPos), themeName));


                                        }

                                        @Override
                                        public void onAdFailedToLoad(int errorCode) {
                                            adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7").build();
                                            interstitialAd.loadAd(adRequest);

                                            startActivity(com.elnevan.cropeditor.VideoCropActivity.createIntent(com.elnevan.cropeditor.VideoList.this,  videoPaths.get(finalPos), themeName));

                                        }

                                        @Override
                                        public void onAdLoaded() {

                                        }
                                    });
                                    interstitialAd.show();

                                } else {
                                    startActivity(com.elnevan.cropeditor.VideoCropActivity.createIntent(VideoList.this, videoPaths.get(finalPos), themeName));
                                }
                            }
                        }

                    }


                }));
            }

            else {





                // Offline branch: the adapter gets videoPaths directly, so list positions equal
                // video indexes and the tap handler needs no mapping.
                linearAdapter = new LinearVideoAdapter(appContext, videoPaths);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(linearAdapter);
                // The click listener is attached one second later on the main looper, so taps
                // during that first second are not handled.
                android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable(){
                    public void run() {
                        recyclerView.addOnItemTouchListener(new RecyclerClickListener(getApplicationContext(), new RecyclerClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view,final int position) {
                                if (interstitialAd.isLoaded()) {
                                    interstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7").build();
                                            interstitialAd.loadAd(adRequest);

                                            startActivity(com.elnevan.cropeditor.VideoCropActivity.createIntent(com.elnevan.cropeditor.VideoList.this, videoPaths.get(position), themeName));


                                        }

                                        @Override
                                        public void onAdFailedToLoad(int errorCode) {
                                            adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7").build();
                                            interstitialAd.loadAd(adRequest);

                                            startActivity(com.elnevan.cropeditor.VideoCropActivity.createIntent(com.elnevan.cropeditor.VideoList.this,  videoPaths.get(position), themeName));

                                        }

                                        @Override
                                        public void onAdLoaded() {

                                        }
                                    });
                                    interstitialAd.show();

                                } else {
                                    startActivity(com.elnevan.cropeditor.VideoCropActivity.createIntent(VideoList.this, videoPaths.get(position), themeName));
                                }
                            }
                        }));
                    }
                }, 1000);
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

}
