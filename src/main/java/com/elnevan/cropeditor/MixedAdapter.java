/*
 * Shows file rows and native ad rows in one RecyclerView list. Every row index reads three
 * parallel lists: nativeAds, whose size sets the row count, adTypes and fileIndices.
 * getItemViewType picks kind 0 (file) or 1 (ad) from the position alone, and onCreateViewHolder
 * inflates the matching layout. onBindViewHolder then either maps the row through fileIndices into
 * filePaths or fills the ad holder through populateInstallAdView or populateContentAdView. Each
 * list must have an entry at every row that reads it, matching the positions chosen as ads.
 */
package com.elnevan.cropeditor;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MixedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * From row adInterval on, a row is an ad when (position + 1) is a multiple of it; with 7 that
     * is rows 13, 20, 27 and so on.
     */
    public int adInterval = 7;
    private final Context context;
    /**
     * Holds one entry per row, not per ad: its size is the item count, and at an ad row it holds
     * the ad object or null if none is loaded.
     */
    private final List<Object> nativeAds;
    private final List<Object> adTypes;
    /**
     * Indexed by row; at file rows it must hold an Integer giving the index into filePaths, so a
     * row number can differ from its file's index once ads sit between files.
     */
    private final List<Object> fileIndices;
    private ArrayList<String> filePaths;

    public MixedAdapter(Context context, List<Object> fileIndices, List<Object> nativeAds, List<Object> adTypes, ArrayList<String> filePaths) {
        this.context = context;
        this.filePaths = filePaths;
        this.nativeAds = nativeAds;
        this.adTypes = adTypes;
        this.fileIndices = fileIndices;
    }

    //this method is called of native ad type image installad
    private void populateInstallAdView(NativeAppInstallAd nativeAppInstallAd,
                                       NativeAppInstallAdView adView, NativeContentAdView contentAdView, RelativeLayout lltt, TextView attribution) {
        // The holder contains both ad views, so the content one is hidden and the install one
        // shown before it is filled.
        contentAdView.setVisibility(View.GONE);
        adView.setVisibility(View.VISIBLE);
        // Each asset view is registered on the ad view first, so all of them are in place when
        // setNativeAd is called at the end.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setImageView(adView.findViewById(R.id.appinstall_image));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById((R.id.appinstall_stars)));
        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
        // Only the first image is shown; with none, the image view keeps whatever drawable it
        // already had.
        List<NativeAd.Image> images = nativeAppInstallAd.getImages();
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // A missing price or rating is made INVISIBLE, not GONE, so it still keeps its space in
        // the layout.
        if (nativeAppInstallAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
        }

        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAppInstallAd);
        // Once filled, the lltt container is hidden and the attribution label shown, undoing the
        // blank state set in onBindViewHolder.
        lltt.setVisibility(View.GONE);
        attribution.setVisibility(View.VISIBLE);
    }

    //this method is used for content type add
    private void populateContentAdView(NativeContentAd nativeContentAd,
                                       NativeAppInstallAdView adView, NativeContentAdView contentAdView, RelativeLayout lltt, TextView attribution) {
        // Mirrors populateInstallAdView for the content view, with logo and advertiser assets in
        // place of icon, price and rating.
        adView.setVisibility(View.GONE);
        contentAdView.setVisibility(View.VISIBLE);
        contentAdView.setHeadlineView(contentAdView.findViewById(R.id.contentad_headline));
        contentAdView.setImageView(contentAdView.findViewById(R.id.contentad_image));
        contentAdView.setBodyView(contentAdView.findViewById(R.id.contentad_body));
        contentAdView.setCallToActionView(contentAdView.findViewById(R.id.contentad_call_to_action));
        contentAdView.setLogoView(contentAdView.findViewById(R.id.contentad_logo));
        contentAdView.setAdvertiserView(contentAdView.findViewById(R.id.contentad_advertiser));
        ((TextView) contentAdView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) contentAdView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) contentAdView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) contentAdView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());
        List<NativeAd.Image> images = nativeContentAd.getImages();
        if (images.size() > 0) {
            ((ImageView) contentAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        NativeAd.Image logoImage = nativeContentAd.getLogo();

        if (logoImage == null) {
            contentAdView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) contentAdView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            contentAdView.getLogoView().setVisibility(View.VISIBLE);
        }

        contentAdView.setNativeAd(nativeContentAd);
        lltt.setVisibility(View.GONE);
        attribution.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // The row count comes from nativeAds alone, so file rows need placeholder entries there
        // too.
        return nativeAds.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Row 0 is always a file row.
        if (position == 0)
            return 0;

        // Before adInterval, a row is an ad only when its index is a non-zero multiple of 6; with
        // adInterval 7 that is row 6 alone.
        if (position <= adInterval - 1) {
            if (position % 6 == 0)
                return 1;
            else
                return 0;
        } else {
            // When the count is a multiple of adInterval the last row is an ad; for 14 rows that
            // is row 13, which the next test also picks, so the ads are rows 6 and 13.
            if ((getItemCount() % adInterval == 0) && position == getItemCount() - 1)
                return 1;
            if ((position + 1) % adInterval == 0) {
                return 1;
            } else
                return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 0 gets the ad layout.
        if (viewType == 0) {
            android.view.View fileItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.myvideo, parent, false);
            return new FileItemViewHolder(fileItemView);
        } else {
            View adView =
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.native_express_ad_container1, parent, false);
            return new AdViewHolder(adView);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the position the same way RecyclerView chose the holder, so
        // the casts below hold while the item count stays the same.
        int type = getItemViewType(position);
        if (type == 0) {
            FileItemViewHolder fileHolder = (FileItemViewHolder) holder;
            // The Object is cast to int, which unboxes an Integer; a null or any other type there
            // throws.
            int getImagePosition = (int) fileIndices.get(position);
            String imagePath = filePaths.get(getImagePosition);
            String[] split = imagePath.split("/");
            // The title is the text after the last "/", with trailing separators dropped by split.
            String n = split[split.length - 1];
            System.out.println(n);
            Glide.with(context).load(Uri.fromFile(new File(imagePath))).into(fileHolder.thumbnail);
            fileHolder.title.setText(n);
        } else if (type == 1) {
            //this method chekc for the type of native ad in installad or in contenttype
            AdViewHolder adHolder = (AdViewHolder) holder;
            // A recycled holder is first made blank, as a slot whose ad has not loaded shows.
            adHolder.installAdView.setVisibility(View.GONE);
            adHolder.contentAdView.setVisibility(View.GONE);
            adHolder.attributionView.setVisibility(View.GONE);
            adHolder.adContainer.setVisibility(View.VISIBLE);
            // At ad positions, adTypes must hold a non-null Integer. 200 skips binding, 0 binds an
            // install ad and 1 a content ad. Other values leave the holder blank.
            if ((Integer) adTypes.get(position) != 200) {
                switch ((Integer) adTypes.get(position)) {
                    case 0:
                        // A null ad leaves the slot blank with its container visible; the cast
                        // that follows must match the type code, or a ClassCastException results.
                        if (nativeAds.get(position) != null) {
                            populateInstallAdView((NativeAppInstallAd) nativeAds.get(position), adHolder.installAdView, adHolder.contentAdView, adHolder.adContainer, adHolder.attributionView);
                        }
                        break;
                    case 1:
                        if (nativeAds.get(position) != null) {
                            populateContentAdView((NativeContentAd) nativeAds.get(position), adHolder.installAdView, adHolder.contentAdView, adHolder.adContainer, adHolder.attributionView);
                        }
                        break;
                }
            }
        }
    }

    //innerclass function for adview
    private class AdViewHolder extends RecyclerView.ViewHolder {
        NativeContentAdView contentAdView;
        NativeAppInstallAdView installAdView;
        RelativeLayout adContainer;
        TextView attributionView;


        /**
         * The layout holds both ad view kinds, the lltt container and the attribution label, each
         * looked up once per holder.
         */
        AdViewHolder(View adView) {
            super(adView);
            contentAdView=adView.findViewById(R.id.native_content_view_card);
            installAdView=adView.findViewById(R.id.native_install_view_card);
            adContainer = adView.findViewById(R.id.lltt);
            attributionView = adView.findViewById(R.id.adsattribution);
        }
    }

    //innerclass function for images
    private class FileItemViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView thumbnail;

        FileItemViewHolder(View convertView) {
            super(convertView);
            // itemView is the same view passed to super, so these lookups search convertView.
            title = (TextView) itemView.findViewById(R.id.name);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_image);
        }
    }
}
