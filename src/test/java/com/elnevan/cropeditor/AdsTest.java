/*
 * Robolectric tests for the ad rows of two list adapters and for the banner views. Fake install
 * and content native ads come from anonymous subclasses that return fixed text, an optional price,
 * rating and logo, and solid-colour images. Each ad is put in a list slot of MixedAdapter or
 * NativeAdAdapter and bound into a holder. The test then checks which views show and what text
 * they hold. Other tests rebind one holder to an unloaded slot and switch Host offline to check
 * the banners.
 */
package com.elnevan.cropeditor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Each fake image is a solid ColorDrawable; distinct colours keep the icon, main image and
     * logo apart.
     */
    private static NativeAd.Image image(int color) {
        return new NativeAd.Image() {
            @Override
            public Drawable getDrawable() {
                return new ColorDrawable(color);
            }
        };
    }

    /**
     * Price and stars are parameters, so a test can pass null for both and then real values; the
     * fixed texts are what the assertions match.
     */
    private static NativeAppInstallAd installAd(final String price, final Double stars) {
        return new NativeAppInstallAd() {
            public CharSequence getHeadline() { return "Install headline"; }
            public CharSequence getBody() { return "Install body"; }
            public CharSequence getCallToAction() { return "Install"; }
            public NativeAd.Image getIcon() { return image(0xFF00FF00); }
            public List<NativeAd.Image> getImages() { return Collections.singletonList(image(0xFF0000FF)); }
            public CharSequence getPrice() { return price; }
            public Double getStarRating() { return stars; }
        };
    }

    /**
     * The logo is the only variable asset; the image list is always empty.
     */
    private static NativeContentAd contentAd(final NativeAd.Image logo) {
        return new NativeContentAd() {
            public CharSequence getHeadline() { return "Content headline"; }
            public CharSequence getBody() { return "Content body"; }
            public CharSequence getCallToAction() { return "Open"; }
            public CharSequence getAdvertiser() { return "Advertiser"; }
            public List<NativeAd.Image> getImages() { return Collections.emptyList(); }
            public NativeAd.Image getLogo() { return logo; }
        };
    }

    /** Puts the ad in the slot at adRow, as the activities' load callbacks do, and binds that row. */
    private static View bindAdRow(Activity activity, boolean mixed, int adRow, Object ad, int type) {
        ArrayList<String> paths = new ArrayList<>();
        List<Object> indexes = new ArrayList<>();
        List<Object> items = new ArrayList<>();
        List<Object> types = new ArrayList<>();
        // Builds adRow + 1 parallel rows. Each earlier row is a plain path, with its own position
        // as index and a null type. The last row gets index 1000, the ad itself and the given
        // type. With adRow 4, rows 0 to 3 hold "/sdcard/v0.mp4" to "/sdcard/v3.mp4" and row 4
        // holds the ad.
        for (int i = 0; i <= adRow; i++) {
            paths.add("/sdcard/v" + i + ".mp4");
            indexes.add(i == adRow ? 1000 : i);
            items.add(i == adRow ? ad : paths.get(i));
            types.add(i == adRow ? type : null);
        }
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = mixed
                ? new MixedAdapter(activity, indexes, items, types, paths)
                : new NativeAdAdapter(activity, indexes, items, types, paths);
        // The view type is asked of the adapter for the ad row, so the holder matches what it
        // would create for that slot; a bare FrameLayout serves as parent.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), adapter.getItemViewType(adRow));
        adapter.onBindViewHolder(holder, adRow);
        return holder.itemView;
    }

    /**
     * Casts without checking, so the id must belong to a TextView in the bound row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void adRowsShowTheAdsAssetsAndHideWhatTheAdLacks() {
        Activity activity = Robolectric.buildActivity(VideoList.class).setup().get();
        for (boolean mixed : Arrays.asList(true, false)) {
            // Each adapter is checked at its own ad slot: row 6 for the mixed list, row 4 for the
            // other.
            int adRow = mixed ? 6 : 4;
            // Type 0 is the install layout. With null price and stars, those views must be
            // INVISIBLE rather than GONE, lltt GONE and the attribution shown.
            View row = bindAdRow(activity, mixed, adRow, installAd(null, null), 0);
            assertEquals(View.VISIBLE, row.findViewById(R.id.native_install_view_card).getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.native_content_view_card).getVisibility());
            assertEquals("Install headline", text(row, R.id.appinstall_headline));
            assertEquals("Install", text(row, R.id.appinstall_call_to_action));
            assertEquals(View.INVISIBLE, row.findViewById(R.id.appinstall_price).getVisibility());
            assertEquals(View.INVISIBLE, row.findViewById(R.id.appinstall_stars).getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.lltt).getVisibility());
            assertEquals(View.VISIBLE, row.findViewById(R.id.adsattribution).getVisibility());

            row = bindAdRow(activity, mixed, adRow, installAd("$1.99", 4.5), 0);
            assertEquals("$1.99", text(row, R.id.appinstall_price));
            // A delta of 0 demands an exact match, which holds because 4.5 is exact as a float.
            assertEquals(4.5f, ((RatingBar) row.findViewById(R.id.appinstall_stars)).getRating(), 0f);

            row = bindAdRow(activity, mixed, adRow, contentAd(null), 1);
            assertEquals(View.GONE, row.findViewById(R.id.native_install_view_card).getVisibility());
            assertEquals("Content headline", text(row, R.id.contentad_headline));
            assertEquals("Advertiser", text(row, R.id.contentad_advertiser));
            // A null logo leaves the logo view INVISIBLE; a real one in the next bind makes it
            // VISIBLE.
            assertEquals(View.INVISIBLE, row.findViewById(R.id.contentad_logo).getVisibility());

            row = bindAdRow(activity, mixed, adRow, contentAd(image(0xFFFF0000)), 1);
            assertEquals(View.VISIBLE, row.findViewById(R.id.contentad_logo).getVisibility());
        }
    }

    @Test
    public void aRecycledAdRowIsBlankAtASlotWhoseAdHasNotLoadedOrIsNull() {
        Activity activity = Robolectric.buildActivity(VideoList.class).setup().get();
        List<Object> items = new ArrayList<>(Arrays.asList("a", "b", "c", "d", null));
        List<Object> types = new ArrayList<>(Arrays.asList(null, null, null, null, null));
        // The index and path lists are empty, so binding slot 4 must work from the items and types
        // alone.
        NativeAdAdapter adapter = new NativeAdAdapter(activity, new ArrayList<>(), items, types, new ArrayList<>());
        // One holder of view type 1 is created and rebound several times, as a recycled row would
        // be.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 1);
        View row = holder.itemView;
        // Two unloaded states are tried: an install ad whose type is 200 instead of 0, and a null
        // item with type 0. Each round first binds a real install ad, so the card starts VISIBLE.
        for (Object[] notLoaded : new Object[][]{{installAd(null, null), 200}, {null, 0}}) {
            items.set(4, installAd(null, null));
            types.set(4, 0);
            adapter.onBindViewHolder(holder, 4);
            assertEquals(View.VISIBLE, row.findViewById(R.id.native_install_view_card).getVisibility());

            items.set(4, notLoaded[0]);
            types.set(4, notLoaded[1]);
            // Rebinding the same holder must undo the ad: card and attribution GONE, lltt VISIBLE.
            adapter.onBindViewHolder(holder, 4);
            assertEquals(View.GONE, row.findViewById(R.id.native_install_view_card).getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.adsattribution).getVisibility());
            assertEquals(View.VISIBLE, row.findViewById(R.id.lltt).getVisibility());
        }
    }

    @Test
    public void bannersAreHiddenOfflineAndShownOnline() {
        Activity online = Robolectric.buildActivity(MyVideos.class).setup().get();
        assertEquals(View.VISIBLE, online.findViewById(R.id.adView).getVisibility());
        // The online screen is built before Host is switched offline; both offline screens are
        // built after it.
        Host.setOnline(false);
        for (Class<? extends Activity> screen : Arrays.asList(VideoList.class, MyVideos.class)) {
            Activity offline = Robolectric.buildActivity(screen).setup().get();
            assertEquals(View.GONE, offline.findViewById(R.id.adView).getVisibility());
            assertEquals(View.GONE, offline.findViewById(R.id.adView2).getVisibility());
        }
    }
}
