/*
 * Crops and trims one video with ffmpeg into a new file in a VideoCropEditor folder, shows
 * progress while it runs, then opens SharingActivity with the result. onCreate reads the source
 * path, start time, length, duration in milliseconds and crop rectangle from the launching intent.
 * It then loads the ffmpeg binary, picks a timestamped output path and starts the command built by
 * buildFfmpegArgs. runFfmpegCommand's listener turns ffmpeg's time readings into a percentage; on
 * success it scans the new file and calls showAdThenOpenSharing, which may show an interstitial
 * first. Banner, interstitial and native ads load alongside, and bindAppInstallAd and
 * bindContentAd fill the native ad placeholder.
 */
package com.elnevan.cropeditor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.elnevan.cropeditor.ffmpeg.FfmpegListener;
import com.elnevan.cropeditor.ffmpeg.FfmpegLoadListener;
import com.elnevan.cropeditor.ffmpeg.FfmpegWrapper;
import com.elnevan.cropeditor.ffmpeg.exceptions.FfmpegCommandException;
import com.elnevan.cropeditor.ffmpeg.exceptions.FfmpegLoadException;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Pattern;

public class SavingActivity2 extends AppCompatActivity {
    /**
     * Holder whose contents are replaced by whichever native ad view gets inflated.
     */
    FrameLayout adPlaceholder;
    TextView adAttributionText;
    TextView adLoadingText;
    ImageView savingImage;
    private TextView percentText;
    /**
     * Loaded in onCreate and shown, if ready, after a successful encode; a new load is requested
     * once it closes or fails.
     */
    private InterstitialAd interstitialAd;
    private AdRequest adRequest;
    private FfmpegWrapper ffmpeg;
    /**
     * Path of the file ffmpeg writes. It is deleted on failure and otherwise passed to
     * SharingActivity.
     */
    private String outputPath = null;
    private String videoPath = null;
    /**
     * Crop rectangle values from the intent, each 0 if missing; buildFfmpegArgs passes right and
     * bottom as the crop size and left and top as its offset.
     */
    private int cropRight;
    private int cropLeft;
    private int cropTop;
    private int cropBottom;
    /**
     * Clip length from the intent's gap extra, held in milliseconds until onCreate divides it by
     * 1000; a value of 0 turns off progress updates.
     */
    int durationSeconds;
    /**
     * Hidden when offline.
     */
    RelativeLayout halfAdLayout;




    /**
     * Each asset view is registered with the ad view before its text and images are set, and
     * setNativeAd comes last so the SDK ties the ad to the fully filled view.
     */
    private void bindAppInstallAd(NativeAppInstallAd appInstallAd, NativeAppInstallAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setImageView(adView.findViewById(R.id.appinstall_image));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));

        ((TextView) adView.getHeadlineView()).setText(appInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(appInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(appInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(appInstallAd.getIcon().getDrawable());

        // Optional assets are checked before they are shown.
        List<NativeAd.Image> images = appInstallAd.getImages();


        // Only the first image is shown; with none, the image view is left as the layout has it.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Price and star rating are optional; INVISIBLE keeps their space so the rest of the
        // layout does not shift.
        if (appInstallAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(appInstallAd.getPrice());
        }

        if (appInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(appInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }


        adView.setNativeAd(appInstallAd);

        // Swaps the loading message for the ad attribution label once an ad is bound.
        adAttributionText.setVisibility(View.VISIBLE);
        adLoadingText.setVisibility(View.GONE);
    }

    /**
     * Same binding order as bindAppInstallAd, for the content format, which has a logo and
     * advertiser name in place of icon, price and stars.
     */
    private void bindContentAd(NativeContentAd contentAd, NativeContentAdView contentView) {

        contentView.setHeadlineView(contentView.findViewById(R.id.contentad_headline));
        contentView.setImageView(contentView.findViewById(R.id.contentad_image));
        contentView.setBodyView(contentView.findViewById(R.id.contentad_body));
        contentView.setCallToActionView(contentView.findViewById(R.id.contentad_call_to_action));
        contentView.setLogoView(contentView.findViewById(R.id.contentad_logo));
        contentView.setAdvertiserView(contentView.findViewById(R.id.contentad_advertiser));

        ((TextView) contentView.getHeadlineView()).setText(contentAd.getHeadline());
        ((TextView) contentView.getBodyView()).setText(contentAd.getBody());
        ((TextView) contentView.getCallToActionView()).setText(contentAd.getCallToAction());
        ((TextView) contentView.getAdvertiserView()).setText(contentAd.getAdvertiser());
        List<NativeAd.Image> images = contentAd.getImages();

        if (images.size() > 0) {
            ((ImageView) contentView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        NativeAd.Image logoImage = contentAd.getLogo();

        // A missing logo hides its view but keeps its space.
        if (logoImage == null) {
            contentView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) contentView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            contentView.getLogoView().setVisibility(View.VISIBLE);
        }


        contentView.setNativeAd(contentAd);

        adAttributionText.setVisibility(View.VISIBLE);
        adLoadingText.setVisibility(View.GONE);
    }





    /**
     * Results come back through the listener below; onStart and onFinish do nothing, and success,
     * failure and progress each have their own handler.
     */
    private void runFfmpegCommand(String[] cmd) {
        System.out.println("Fail   "+cmd);
        try {
            ffmpeg.execute(cmd, new FfmpegListener() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(String s) {
                    // Registers the new file with the media scanner so gallery apps can find it;
                    // the hand-off below does not wait for the scan to finish.
                    MediaScannerConnection.scanFile(SavingActivity2.this, new String[]{outputPath}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {

                                }
                            }
                    );
                    showAdThenOpenSharing();
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFailure(String s) {
                    // Removes any partial output so a failed run leaves no broken .mp4 in the
                    // output folder.
                    File f = new File(outputPath);
                    if (f.exists()) {
                        boolean deleted = f.delete();
                        System.out.println(deleted);
                    }
                    System.out.println("Fail "+s+"  "+cmd);
                    Toast.makeText(SavingActivity2.this, "Fail ", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onProgress(String message) {
                    // ffmpeg progress lines carry time=HH:MM:SS.xx; the lookbehind grabs just the
                    // digits, colons and dots that follow time=.
                    Pattern timePattern = Pattern.compile("(?<=time=)[\\d:.]*");
                    String match = new Scanner(message).findWithinHorizon(timePattern, 0);
                    if (match != null) {
                        String[] matchSplit = match.split(":");
                        if (durationSeconds != 0) {
                            // Worked example: time=00:01:30.50 with durationSeconds 180 gives
                            // (0*3600 + 1*60 + 30.5) / 180 = 0.5028, shown as 50.28 after rounding
                            // half up to two places.
                            float progress =
                                    (Integer.parseInt(matchSplit[0]) * 3600 + Integer.parseInt(matchSplit[1]) * 60 + Float.parseFloat(matchSplit[2])) / (float) durationSeconds;
                            BigDecimal bigDecimal = new BigDecimal(progress * 100);
                            bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);

                            // Readings at or past the full length are not shown, so the text never
                            // reaches 100%.
                            if (progress < 1) {
                                percentText.setText("Streaming Video...  " + bigDecimal + " " + '%');
                            }

                        }
                    }
                }
            });
        } catch (FfmpegCommandException e) {
            // A command that ffmpeg turns down fails as a run does.
            Toast.makeText(SavingActivity2.this, "Fail ", Toast.LENGTH_SHORT).show();
        }

    }



    /**
     * A missing ConnectivityManager or active network counts as offline.
     */
    private boolean isOffline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm != null ? cm.getActiveNetworkInfo() : null;
        return ni == null || !ni.isConnected();
    }

    /**
     * If the binary cannot be loaded, whether through the listener or the exception, the user gets
     * a dialog that closes the activity.
     */
    private void loadFfmpeg() {
        try {
            ffmpeg.loadBinary(
                    new FfmpegLoadListener() {
                        @Override
                        public void onFailure() {
                            showUnsupportedDialog();
                        }
                    }
            );
        } catch (FfmpegLoadException e) {
            showUnsupportedDialog();
        }
    }

    private void showUnsupportedDialog() {
        // Not cancelable, so OK is the only way out, and it always finishes the activity.
        new AlertDialog.Builder(SavingActivity2.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.ns))
                .setMessage(getString(R.string.nsm))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        finish();
                    }

                })
                .create()
                .show();
    }

    /**
     * Worked example: right=640, bottom=360, left=0, top=0 give crop=640:360:0:0, which ffmpeg's
     * crop filter reads as width 640 and height 360 at x 0, y 0.
     */
    public String[] buildFfmpegArgs(String startTime, String endTime, String outputPath) {

        String viewport = String.format(
                "crop=%d:%d:%d:%d", cropRight, cropBottom, cropLeft, cropTop
        );

        // -ss before -i seeks the input to startTime, and -t takes a length, so endTime must hold
        // the clip duration rather than an end point; -y overwrites any existing output, and
        // +faststart moves the index to the start of the file.
        String[] cmdArgs = {

                "-y",
                "-ss",
                startTime,
                "-i",
                videoPath,
                "-t",
                endTime,
                "-vf",
                "" + viewport,
                "-c:v",
                "libx264",
                "-c:a",
                "aac",
                "-movflags",
                "+faststart",
                "-shortest",
                "-preset",
                "ultrafast",
                outputPath,
        };

        return cmdArgs;
    }


    /**
     * Goes to SharingActivity with the output path and delete=false and finishes this activity. It
     * does so at once if no interstitial is ready, otherwise after the interstitial closes or
     * fails, with a fresh interstitial request sent before leaving.
     */
    public void showAdThenOpenSharing() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    AdRequest.Builder builder = new AdRequest.Builder();
                    builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
                    builder.addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7");
                    SavingActivity2.this.adRequest = builder.build();
                    interstitialAd.loadAd(adRequest);
                    Intent intent = new Intent(getApplicationContext(), SharingActivity.class);
                    intent.putExtra("path", outputPath);
                    intent.putExtra("delete",false);
                    startActivity(intent);
                    SavingActivity2.this.finish();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    AdRequest.Builder builder = new AdRequest.Builder();
                    builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
                    builder.addTestDevice("EA0E9DFEA80CE8AD2DBBBA3D51AF09E7");
                    SavingActivity2.this.adRequest = builder.build();
                    interstitialAd.loadAd(adRequest);
                    Intent intent = new Intent(getApplicationContext(), SharingActivity.class);
                    intent.putExtra("path", outputPath);
                    intent.putExtra("delete",false);
                    startActivity(intent);
                    SavingActivity2.this.finish();

                }

                @Override
                public void onAdLoaded() {
                }


            });
            // The listener is set just before show, so closing or failing this ad is what triggers
            // the hand-off.
            interstitialAd.show();
        } else {
            Intent intent = new Intent(getApplicationContext(), SharingActivity.class);
            intent.putExtra("path", outputPath);
            intent.putExtra("delete",false);

            startActivity(intent);
            SavingActivity2.this.finish();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saving);

        // The same wrapper instance is used both to load the binary and to run the command.
        ffmpeg = FfmpegWrapper.getInstance(this);


        AdView adView = (AdView) findViewById(R.id.adView);
        AdView adView2 = (AdView) findViewById(R.id.adView2);
        // Banners are hidden offline but are still sent a load request below.
        if(isOffline()) {
            adView.setVisibility(View.GONE);
            adView2.setVisibility(View.GONE);
        }
        else {
            adView.setVisibility(View.VISIBLE);
            adView2.setVisibility(View.VISIBLE);
        }

        AdRequest bannerRequest = new AdRequest.Builder().build();
        adView.loadAd(bannerRequest);
        adView2.loadAd(bannerRequest);


        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));

        adRequest = new AdRequest.Builder().build();

        interstitialAd.loadAd(adRequest);

        LinearLayout progressLayout = (LinearLayout) findViewById(R.id.progress_view);
        percentText = (TextView) findViewById(R.id.loadpercent);
        savingImage=(ImageView)findViewById(R.id.saving);
        Glide.with(this).load(Integer.valueOf(R.drawable.loading)).into(savingImage);
        videoPath = getIntent().getStringExtra("videopath");
        String result1 = getIntent().getStringExtra("min");
        String result2 = getIntent().getStringExtra("max");
        durationSeconds = getIntent().getIntExtra("gap", 0);
        cropRight=getIntent().getIntExtra("cropRect.right",0);
        cropLeft=getIntent().getIntExtra("cropRect.left",0);
        cropTop=getIntent().getIntExtra("cropRect.top",0);
        cropBottom=getIntent().getIntExtra("cropRect.bottom",0);

        System.out.println("result   "+videoPath+" "+result1+" "+result2+" "+durationSeconds+" "+cropRight+"  "+cropLeft+"  "+cropTop+"  "+cropBottom+" ");



        // Integer division drops the fraction, so 95500 ms becomes 95 s, the divisor for the
        // progress percentage.
        durationSeconds=durationSeconds/1000;
        // Called before the command is started below; if loading fails, the dialog ends the
        // activity.
        loadFfmpeg();
        File file=null;
        // The output folder is on external storage when it is mounted, otherwise in the app's
        // private files directory.
        if((Environment.getExternalStorageState()).equals(Environment.MEDIA_MOUNTED))
        {
            file=Environment.getExternalStorageDirectory();

        }
        else
        {
            file = this.getFilesDir();
        }
        File dir=new File(file.getAbsolutePath()+"/VideoCropEditor/");

        // mkdirs returns false when the folder already exists, so the result is only printed.
        boolean success=dir.mkdirs();
        System.out.println(success);

        // The current time in milliseconds makes the file name differ between runs; any leftover
        // file with the same name is deleted first.
        String date= String.valueOf(System.currentTimeMillis());

        String filename= "video_crop" + "_"  + date + ".mp4";
        File mediaFile = new File(dir, filename);
        if (mediaFile.exists()) {
              boolean deleted= mediaFile.delete();
            System.out.println(" "+deleted);
        }

        outputPath = mediaFile.toString();


        // Encoding starts while the rest of onCreate is still setting up the screen and the native
        // ad.
        runFfmpegCommand(buildFfmpegArgs(result1, result2, outputPath));

        TextView textView=(TextView)findViewById(R.id.onetv);
        Typeface tf = Typeface.createFromAsset(getAssets(),"Amperzand.ttf");
        textView.setTypeface(tf);
        adAttributionText = findViewById(R.id.adattrid);
        adLoadingText = findViewById(R.id.adload);
        adPlaceholder = (FrameLayout) findViewById(R.id.fl_adplaceholder);
        AdLoader.Builder adLoader = new AdLoader.Builder(this, getString(R.string.native_id));



        // Whichever native format arrives is inflated into its own layout, bound, and put into the
        // placeholder in place of anything already there.
        adLoader.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd unifiedNativeAd) {

                NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                        .inflate(R.layout.ad_app_install, null);

                bindAppInstallAd(unifiedNativeAd, adView);
                adPlaceholder.removeAllViews();
                adPlaceholder.addView(adView);
            }
        });
        adLoader.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd unifiedNativeAd) {

                NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                        .inflate(R.layout.ad_content, null);
                bindContentAd(unifiedNativeAd, adView);
                adPlaceholder.removeAllViews();
                adPlaceholder.addView(adView);
            }
        });
        AdLoader.Builder adLoader2 = adLoader.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {


            }
        });


        adLoader2.build().loadAd(new AdRequest.Builder().build());
        ConnectivityManager cmLive = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netLive = null;
        if (cmLive != null) {
            netLive = cmLive.getActiveNetworkInfo();
        }
        // Online, the loading text shows until an ad binds and hides it; offline, both the text
        // and the placeholder are hidden even though the request above was already sent.
        if ((netLive != null) && netLive.isConnectedOrConnecting()) {
            adLoadingText.setVisibility(View.VISIBLE);
        } else {
            adLoadingText.setVisibility(View.GONE);
            adPlaceholder.setVisibility(View.GONE);
        }

        // The half-screen ad area is hidden offline and otherwise left as the layout sets it.
        halfAdLayout=(RelativeLayout) findViewById(R.id.half_ad);
        if(isOffline()) {
            halfAdLayout.setVisibility(View.GONE);
        }

    }


}
