/*
 * Shows a list that mixes video rows with native ad cards, driven by three position-aligned lists
 * supplied by the caller. items holds a path or a loaded ad, itemTypes says which ad format sits
 * at a position, and itemIndexes maps a video row back to its index in videoPaths. getItemViewType
 * picks video (0) or ad (1) from the position and item count alone, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder fills it. Ad cards start as a blank placeholder and
 * are filled by bindInstallAd or bindContentAd once their slot holds a loaded ad. Because the
 * lists are held by reference, the caller can put an ad into a slot and notify that position.
 */
package com.elnevan.cropeditor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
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
import com.bumptech.glide.RequestBuilder;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NativeAdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Entry for each list position: a video path, or an ad object once one is loaded; an ad slot may
   * still be null.
   */
  private final List<Object> items;
  /**
   * Per-position code read when binding an ad row: 0 means an app install ad, 1 a content ad, and
   * 200 a slot still waiting for an ad.
   */
  private final List<Object> itemTypes;

  /**
   * For a video row, the index into videoPaths to load; it is read only in the video branch of
   * onBindViewHolder.
   */
  private final List<Object> itemIndexes;
  /**
   * Spacing of ad rows from position adInterval onward; positions below it use the fixed test
   * position % 4 instead.
   */
  public int adInterval = 5;
  private final Context context;
  private ArrayList<String> videoPaths;
  private DisplayMetrics displayMetrics;

  /**
   * The constructor stores relevant reference and initializes the required variables.
   *
   * @param context     The activity context
   * @param itemIndexes the index into videoPaths for each position
   * @param items       the video paths and loaded native ads for each position
   * @param itemTypes   the ad type for each position
   * @param videoPaths  the video file paths
   */

  public NativeAdAdapter(Context context, List<Object> itemIndexes, List<Object> items,  List<Object> itemTypes, ArrayList<String> videoPaths) {
    this.context = context;
    this.videoPaths = videoPaths;
    this.items = items;
    this.itemTypes = itemTypes;
    this.itemIndexes = itemIndexes;

  }

  @Override
  public int getItemCount() {
    return items.size();

  }

  /**
   * Ad rows are chosen by position alone, not by what items holds. With adInterval 5: position 0
   * is a video; among positions 1 to 4 only 4 is an ad (4 % 4 == 0); from 5 on a row is an ad when
   * position + 1 is a multiple of 5, so 9, 14, 19 and so on. The last row is also an ad when the
   * item count is a multiple of 5; for 10 items that is position 9.
   */
  @Override
  public int getItemViewType(int position) {
    if (position == 0) {
      return 0;
    } else {
      if (position <= adInterval - 1) {
        if (position % 4 == 0) {
          return 1;
        } else {
          return 0;
        }
      } else {
        if (getItemCount() % adInterval == 0 && position == getItemCount() - 1) {
          return 1;
        } else if ((position + 1) % adInterval == 0) {
          return 1;
        } else {
          return 0;
        }
      }

    }
  }


  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    // Type 0 gets the video layout; any other type falls through to the ad container layout.
    if (viewType == 0) {
      View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.video, parent, false);
      return new MixedVideoViewHolder(view);
    }
    View ads = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.native_express_ad_container1, parent, false);

    return new NativeAdViewHolder(ads);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    // The type is recomputed from the position, so it must match the type the holder was created
    // for, or the casts below fail.
    int viewType = getItemViewType(position);
    if (viewType != 0) {
      if (viewType == 1) {
        NativeAdViewHolder nativeAdViewHolder = (NativeAdViewHolder) viewHolder;
        // A recycled holder is first made blank, as a slot whose ad has not loaded shows.
        nativeAdViewHolder.installAdView.setVisibility(View.GONE);
        nativeAdViewHolder.contentAdView.setVisibility(View.GONE);
        nativeAdViewHolder.attributionView.setVisibility(View.GONE);
        // The placeholder stays visible until a bind method hides it and shows the attribution
        // label in its place.
        nativeAdViewHolder.adLayout.setVisibility(View.VISIBLE);
      // Slots marked 200 stay as the blank placeholder until the caller stores an ad and a format
      // code there and rebinds the position.
      if(((Integer)itemTypes.get(position))!= 200) {
        // The format code must match the object's class: 0 is cast to NativeAppInstallAd and 1 to
        // NativeContentAd.
        if (((Integer) itemTypes.get(position)) == 0 && items.get(position) != null) {
         bindInstallAd((NativeAppInstallAd) items.get(position),nativeAdViewHolder.installAdView,
           nativeAdViewHolder.contentAdView,nativeAdViewHolder.adLayout,nativeAdViewHolder.attributionView);
        }
        if (((Integer) itemTypes.get(position)) == 1 && items.get(position) != null) {
          bindContentAd((NativeContentAd) items.get(position),nativeAdViewHolder.installAdView,
           nativeAdViewHolder.contentAdView,nativeAdViewHolder.adLayout,nativeAdViewHolder.attributionView);
        }


      }
      }
    } else {
      MixedVideoViewHolder mixedVideoViewHolder = (MixedVideoViewHolder) viewHolder;

      // The mapping lets video rows that sit after inserted ad slots still find their own path.
      int index = (int) itemIndexes.get(position);
      RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(videoPaths.get(index));

      requestBuilder.thumbnail(0.5f);
      requestBuilder.into(mixedVideoViewHolder.thumbnail);
      File f = new File(videoPaths.get(index));
      String name = f.getName();
      mixedVideoViewHolder.titleView.setText(name);
    }
  }

  /**
   * Video row holder that, unlike GridVideoAdapter, sizes the thumbnail once when the holder is
   * created (screen width by half that width) and stores the metrics in the adapter's field.
   */
  private class MixedVideoViewHolder extends RecyclerView.ViewHolder {

    public ImageView thumbnail;
    TextView titleView;


    MixedVideoViewHolder( View view) {

          super(view);
      thumbnail = view
          .findViewById(R.id.theme_img);
      ImageView playLayout = view.findViewById(R.id.paly_layout);
      titleView = view.findViewById(R.id.vname);
      displayMetrics = context.getResources().getDisplayMetrics();

      int width=displayMetrics.widthPixels;
      int height = (int) (displayMetrics.widthPixels / 2.0);
      thumbnail.getLayoutParams().width=width;
      thumbnail.getLayoutParams().height=height;

    }


  }

  /**
   * Switches the card to the app install view, registers each asset view by its layout id, fills
   * headline, body, button, icon, first image, price and rating, then attaches the ad and swaps
   * the placeholder for the attribution label. setNativeAd is called only after the asset views
   * are registered and filled.
   */
  private void bindInstallAd(NativeAppInstallAd nativeAd,NativeAppInstallAdView installAdView,NativeContentAdView contentAdView,RelativeLayout adLayout,TextView atrText) {
    contentAdView.setVisibility(View.GONE);
    installAdView.setVisibility(View.VISIBLE);

    installAdView.setHeadlineView(installAdView.findViewById(R.id.appinstall_headline));
    installAdView.setImageView(installAdView.findViewById(R.id.appinstall_image));
    installAdView.setBodyView(installAdView.findViewById(R.id.appinstall_body));
    installAdView.setCallToActionView(installAdView.findViewById(R.id.appinstall_call_to_action));
    installAdView.setIconView(installAdView.findViewById(R.id.appinstall_app_icon));
    installAdView.setPriceView(installAdView.findViewById(R.id.appinstall_price));

    installAdView.setStarRatingView(installAdView.findViewById(R.id.appinstall_stars));

    ((TextView) installAdView.getHeadlineView()).setText(nativeAd.getHeadline());
    ((TextView) installAdView.getBodyView()).setText(nativeAd.getBody());
    ((Button) installAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
    ((ImageView) installAdView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());

    List<NativeAd.Image> images = nativeAd.getImages();
    // An ad with several images shows only the first; with none, the image view is left as it was.
    if (images.size() > 0) {
      ((ImageView) installAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
    }

    // INVISIBLE rather than GONE keeps the price's space, so the card's layout does not shift when
    // an ad has no price.
    if (nativeAd.getPrice() == null) {
      installAdView.getPriceView().setVisibility(View.INVISIBLE);
    } else {
      installAdView.getPriceView().setVisibility(View.VISIBLE);
      ((TextView) installAdView.getPriceView()).setText(nativeAd.getPrice());
    }

    // A missing rating hides the bar but keeps its space; a present one is narrowed from Double to
    // float for the RatingBar.
    if (nativeAd.getStarRating() == null) {
      installAdView.getStarRatingView().setVisibility(View.INVISIBLE);
    } else {
      ((RatingBar) installAdView.getStarRatingView())
          .setRating(nativeAd.getStarRating().floatValue());
      installAdView.getStarRatingView().setVisibility(View.VISIBLE);
    }
    installAdView.setNativeAd(nativeAd);
    adLayout.setVisibility(View.GONE);
    atrText.setVisibility(View.VISIBLE);
  }
  /**
   * Content-ad counterpart of bindInstallAd: it hides the install view, registers headline, image,
   * body, call-to-action, logo and advertiser views, fills them, and ends the same way by
   * attaching the ad and swapping the placeholder for the attribution label.
   */
  private void bindContentAd(NativeContentAd nativeAd,NativeAppInstallAdView installAdView,NativeContentAdView contentAdView,RelativeLayout adLayout,TextView atrText) {
    installAdView.setVisibility(View.GONE);
    contentAdView.setVisibility(View.VISIBLE);

    contentAdView.setHeadlineView(contentAdView.findViewById(R.id.contentad_headline));
    contentAdView.setImageView(contentAdView.findViewById(R.id.contentad_image));
    contentAdView.setBodyView(contentAdView.findViewById(R.id.contentad_body));
    contentAdView.setCallToActionView(contentAdView.findViewById(R.id.contentad_call_to_action));
    contentAdView.setLogoView(contentAdView.findViewById(R.id.contentad_logo));
    contentAdView.setAdvertiserView(contentAdView.findViewById(R.id.contentad_advertiser));

    ((TextView) contentAdView.getHeadlineView()).setText(nativeAd.getHeadline());
    ((TextView) contentAdView.getBodyView()).setText(nativeAd.getBody());
    ((TextView) contentAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
    ((TextView) contentAdView.getAdvertiserView()).setText(nativeAd.getAdvertiser());

    List<NativeAd.Image> images = nativeAd.getImages();
    if (images.size() > 0) {
      ((ImageView) contentAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
    }

    NativeAd.Image logoImage = nativeAd.getLogo();
    // A missing logo hides the logo view but keeps its space in the layout.
    if (logoImage == null) {
      contentAdView.getLogoView().setVisibility(View.INVISIBLE);
    } else {
      ((ImageView) contentAdView.getLogoView()).setImageDrawable(logoImage.getDrawable());
      contentAdView.getLogoView().setVisibility(View.VISIBLE);
    }

    // Assign native ad object to the native view.
    contentAdView.setNativeAd(nativeAd);
    adLayout.setVisibility(View.GONE);
    atrText.setVisibility(View.VISIBLE);
  }

  /**
   * Holds the views for both ad formats from one inflated container, so either format can be shown
   * in the same recycled holder by toggling visibility.
   */
  private class NativeAdViewHolder extends RecyclerView.ViewHolder {


    NativeContentAdView contentAdView;
    NativeAppInstallAdView installAdView;
    RelativeLayout adLayout;
    TextView attributionView;

    NativeAdViewHolder( View view) {

      super(view);
      contentAdView = view.findViewById(R.id.native_content_view_card);
      installAdView = view.findViewById(R.id.native_install_view_card);
      adLayout= view.findViewById(R.id.lltt);
      attributionView = view.findViewById(R.id.adsattribution);




    }



  }

}
