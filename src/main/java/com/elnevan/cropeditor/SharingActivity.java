/*
 * Plays back the video whose file path arrives in the launching intent's "path" extra, scales it
 * to fit its parent layout, and offers sharing to specific apps or through a chooser. The
 * VideoView, the seek bar and a self-rescheduling runnable share playback state: while the video
 * plays, the runnable copies the position into the bar. Share buttons don't share at once. Each
 * click records a numbered target and starts one shared bounce animation, and that animation's end
 * listener reads the number and sends the URI built once in onCreate. For WhatsApp, a loaded
 * interstitial ad is shown first, and the share is sent when the ad closes or fails.
 */
package com.elnevan.cropeditor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

public class SharingActivity extends AppCompatActivity {


    /**
     * Holds playback position in milliseconds; its max is set to the video duration once the
     * player is prepared.
     */
    private SeekBar seekBar;
    ImageView smallPlayButton, playButton;
    private VideoView videoView;
    private String videoPath;
    RelativeLayout videoParentLayout;
    private int videoWidth, videoHeight;
    /**
     * Reposts itself every 300 ms only while the video is playing, so it ends silently on pause or
     * completion, and every path that starts playback must post it again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (videoView.isPlaying()) {
                seekBar.setProgress(videoView.getCurrentPosition());
                videoView.postDelayed(progressUpdater, 300);
            }
        }
    };

    /**
     * Written by a share button click just before the bounce starts, and read when the bounce
     * ends; it stays 0 until the first click, and 0 matches no switch case.
     */
    private int selectedShareTarget;
    private boolean appInstalled;
    private Uri shareUri;
    private LinearLayout fbLayout, whatsappLayout, instagramLayout, moreLayout;
    private InterstitialAd interstitialAd;
    /**
     * One Animation instance shared by all four share buttons; its single listener dispatches on
     * selectedShareTarget rather than on which view bounced.
     */
    private Animation bounceAnimation;

    /**
     * Only the existence of the package matters: the returned info is discarded, and
     * NameNotFoundException maps to false.
     */
    private boolean isAppInstalled(String str) {
        boolean z = false;
        try {
            getPackageManager().getPackageInfo(str, PackageManager.GET_META_DATA);
            z = true;
        } catch (PackageManager.NameNotFoundException unused) {
        }
        return z;
    }

    /**
     * False both when there is no active network and when the active one is not yet connected.
     */
    private boolean isNetworkConnected() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }




    /**
     * Shows the large play button again so the user restarts playback by tapping it after
     * returning.
     */
    @Override
    protected void onPause() {
        super.onPause();
        playButton.setVisibility(View.VISIBLE);
        if (videoView != null) {
            videoView.pause();
            videoView.stopPlayback();
        }
    }



    /**
     * On API 23 and up this builds a content URI through FileProvider, whose authority must match
     * a provider declared with that name; older versions use a plain file URI. videoPath must be
     * non-null here, since new File(null) throws NullPointerException.
     */
    private Uri getShareUri() {
        return Build.VERSION.SDK_INT > 22
                ? FileProvider.getUriForFile(getApplicationContext(), "com.elnevan.cropeditor.fileprovider", new File(videoPath))
                : Uri.fromFile(new File(videoPath));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharing);

        videoView = (VideoView) findViewById(R.id.vedioplay);
        videoParentLayout = (RelativeLayout) findViewById(R.id.videoview_addaudio_parentLayout);
        smallPlayButton = (ImageView) findViewById(R.id.smallplay);
        playButton = (ImageView) findViewById(R.id.playbutton);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        fbLayout = (LinearLayout) findViewById(R.id.fb);
        whatsappLayout = (LinearLayout) findViewById(R.id.wp);
        instagramLayout = (LinearLayout) findViewById(R.id.insta);
        moreLayout = (LinearLayout) findViewById(R.id.more);

        AdView adView = (AdView) findViewById(R.id.adView2);
        // The banner is hidden while offline, but it is still asked to load.
        adView.setVisibility(!isNetworkConnected() ? View.GONE : View.VISIBLE);
        adView.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        // Loaded up front so it may be ready by the time a WhatsApp share is requested.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());

        ImageView rate = (ImageView) findViewById(R.id.rate);
        // The rate button bounces with its own animation, and a click opens the store details page
        // for this app's package.
        Animation loadAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce2);
        rate.startAnimation(loadAnimation);
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri parse = Uri.parse("market://details?id=com.elnevan.cropeditor");
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(parse);
                startActivity(intent);
            }
        });
        // Loaded once and reused, so its listener below fires for every share button.
        bounceAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);


        // Toggles playback; the icon shows the action the next tap will perform, pause while
        // playing and play while paused.
        smallPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    smallPlayButton.setImageResource(R.drawable.ic_pllay);
                } else {
                    videoView.start();
                    smallPlayButton.setImageResource(R.drawable.ic_pause);
                    // Restarts the progress loop, which stopped on its own at the pause.
                    videoView.postDelayed(progressUpdater, 300);
                }
            }
        });

        // Hides itself, starts playback and restarts the progress loop, which is needed after
        // onPause because the loop stopped with playback.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playButton.setVisibility(View.INVISIBLE);
                videoView.start();
                videoView.postDelayed(progressUpdater, 300);
            }
        });


        videoPath = getIntent().getStringExtra("path");

        // Playback autostarts; removing the default media controller leaves these buttons and the
        // seek bar as the only controls, and any exception is only printed.
        try {
            videoView.setVideoPath(videoPath);
            videoView.setMediaController(null);
            videoView.requestFocus();
            videoView.start();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Sizes the view to fit the parent. Example: a 1920x1080 video (ratio 1.778) in a
        // 1080x1440 parent (0.75) is wider, so it gets width 1080 and height 1080/1.778 = 607. A
        // 720x1280 video (0.5625) in the same parent gets height 1440 and width 0.5625*1440 = 810.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
                float videoProportion = (float) videoWidth / (float) videoHeight;
                int screenWidth = videoParentLayout.getWidth();
                int screenHeight = videoParentLayout.getHeight();
                float screenProportion = (float) screenWidth / (float) screenHeight;
                ViewGroup.LayoutParams lp = videoView.getLayoutParams();

                // Fit the video inside the parent layout while keeping its aspect ratio
                if (videoProportion > screenProportion) {
                    lp.width = screenWidth;
                    lp.height = (int) ((float) screenWidth / videoProportion);
                } else {
                    lp.width = (int) (videoProportion * (float) screenHeight);
                    lp.height = screenHeight;
                }
                videoView.setLayoutParams(lp);
                // The duration is in milliseconds, matching the positions written by
                // progressUpdater and read by seekTo.
                seekBar.setMax(videoView.getDuration());

                // Shrinks the parent to the video's fitted size, so no empty area remains around
                // it; the parent's own parent receives FrameLayout params.
                FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(lp.width, lp.height);
                videoParentLayout.setLayoutParams(frameParams);

                // The first progress tick runs 500 ms after preparation, since playback was
                // already started in onCreate.
                videoView.postDelayed(progressUpdater, 500);
            }
        });

        // Only resets the icon; the progress loop ends by itself because isPlaying turns false.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                smallPlayButton.setImageResource(R.drawable.ic_pllay);
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setProgress calls from progressUpdater report fromUser false, so
                // only drags seek and the updates cause no seek feedback loop.
                if (fromUser) {
                    videoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // Sharing waits until the bounce finishes; the target number is set on the UI thread
        // before the animation can end, so onAnimationEnd sees it.
        fbLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                fbLayout.startAnimation(bounceAnimation);
                selectedShareTarget = 1;

            }
        });


        whatsappLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                whatsappLayout.startAnimation(bounceAnimation);
                selectedShareTarget = 2;
            }
        });


        instagramLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                instagramLayout.startAnimation(bounceAnimation);
                selectedShareTarget = 3;
            }
        });

        moreLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                moreLayout.startAnimation(bounceAnimation);
                selectedShareTarget = 4;
            }
        });

        // Computed once here, so every share sends the same URI for the file given at launch.
        shareUri = getShareUri();

        bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 1 = Facebook, 2 = WhatsApp, 3 = Instagram, 4 = any other app
                switch (selectedShareTarget) {

                    // Restricts the chooser to the Facebook package; the return in the else branch
                    // ends the handler just as break would, because nothing follows the switch.
                    case 1:
                        appInstalled = isAppInstalled("com.facebook.katana");
                        if (appInstalled) {
                            try {
                                Intent intent = new Intent("android.intent.action.SEND");
                                intent.putExtra("android.intent.extra.STREAM", shareUri);
                                intent.setType("video/*");
                                intent.setPackage("com.facebook.katana");
                                startActivity(Intent.createChooser(intent, "Share Image"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Facebook is not currently installed on your phone", Toast.LENGTH_LONG).show();
                            return;
                        }
                        break;
                    // When the ad is ready, the share is deferred to the ad listener and sent when
                    // the ad closes or fails; otherwise it is sent at once without the ad.
                    case 2:
                        appInstalled = isAppInstalled("com.whatsapp");
                        if (appInstalled) {
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                                    @Override
                                    public void onAdClosed() {
                                        try {
                                            Intent intent = new Intent();
                                            intent.setAction("android.intent.action.SEND");
                                            intent.setPackage("com.whatsapp");
                                            intent.putExtra("android.intent.extra.STREAM", shareUri);
                                            intent.setType("video/*");
                                            // Grants the receiving app read access to the content
                                            // URI for this intent.
                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onAdLoaded() {
                                    }

                                    @Override
                                    public void onAdFailedToLoad(int i) {
                                        try {
                                            Intent intent = new Intent();
                                            intent.setAction("android.intent.action.SEND");
                                            intent.setPackage("com.whatsapp");
                                            intent.putExtra("android.intent.extra.STREAM", shareUri);
                                            intent.setType("video/*");
                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                });
                                // Shown only after the listener is set, so the close or failure
                                // callback that sends the share is already in place.
                                interstitialAd.show();

                            } else {
                                try {
                                    Intent intent2 = new Intent();
                                    intent2.setAction("android.intent.action.SEND");
                                    intent2.setPackage("com.whatsapp");
                                    intent2.putExtra("android.intent.extra.STREAM", shareUri);
                                    intent2.setType("video/*");
                                    intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    startActivity(intent2);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "WhatsApp is not currently installed on your phone", Toast.LENGTH_LONG).show();
                            return;
                        }
                        break;
                    // Sends straight to Instagram with read permission on the URI; no chooser is
                    // shown.
                    case 3:
                        appInstalled = isAppInstalled("com.instagram.android");
                        if (appInstalled) {
                            try {
                                Intent share = new Intent();
                                share.setAction(Intent.ACTION_SEND);
                                share.setPackage("com.instagram.android");
                                share.putExtra(Intent.EXTRA_STREAM, shareUri);
                                share.setType("video/*");
                                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(share);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Instagram is not currently installed on your phone", Toast.LENGTH_LONG).show();
                            return;
                        }
                        break;
                    // No package is set, so the system chooser lists every app that accepts video;
                    // without a URI, the intent is sent with the type alone.
                    case 4:
                        Intent share1 = new Intent(Intent.ACTION_SEND);
                        share1.setType("video/*");
                        if (shareUri != null) {
                            share1.putExtra(Intent.EXTRA_STREAM, shareUri);
                        }
                        startActivity(Intent.createChooser(share1, "Share to"));
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });

    }

}
