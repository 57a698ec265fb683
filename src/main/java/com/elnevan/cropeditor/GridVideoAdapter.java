/*
 * Binds a list of video file paths to full-width rows, one path per row in list order.
 * onCreateViewHolder inflates the video layout, and the holder looks up the thumbnail and title
 * views. onBindViewHolder then sizes the thumbnail, asks Glide to load a frame from the path, and
 * shows the file name in a font read from the app's assets. The list is held by reference, so its
 * current size at each getItemCount call decides the row count.
 */
package com.elnevan.cropeditor;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import java.io.File;
import java.util.ArrayList;

public class GridVideoAdapter extends RecyclerView.Adapter<GridVideoAdapter.GridVideoViewHolder> {
    private Context context;
    /**
     * Stored by reference, not copied; adapter position i reads element i, so changes to the
     * caller's list show up on the next bind.
     */
    private ArrayList<String> videoPaths;
    public class GridVideoViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView thumbnail;
        TextView titleView;
        public GridVideoViewHolder(View view) {
            super(view);
            thumbnail =  view
                    .findViewById(R.id.theme_img);
            ImageView playLayout=view.findViewById(R.id.paly_layout);
            titleView=view.findViewById(R.id.vname);
        }
    }


    public GridVideoAdapter(Context context, ArrayList<String> videoPaths) {
        this.videoPaths = videoPaths;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return videoPaths.size();
    }
    /**
     * Refreshed from the context's resources at the start of each bind before it is read.
     */
    DisplayMetrics displayMetrics;



    @Override
    public void onBindViewHolder(GridVideoViewHolder holder, int position) {
        displayMetrics = context.getResources().getDisplayMetrics();

        int width=displayMetrics.widthPixels;
        // Height is half the screen width, giving a 2:1 box: a 1080 px wide screen yields a 1080 x
        // 540 thumbnail, and the int cast truncates, so a width of 1081 also gives 540.
        int height = (int) (displayMetrics.widthPixels / 2.0);
        holder.thumbnail.getLayoutParams().width=width;
        holder.thumbnail.getLayoutParams().height=height;
        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(videoPaths.get(position));
        // A half-size thumbnail of the video shows while the full frame loads.
        requestBuilder.thumbnail(0.5f);
        requestBuilder.into(holder.thumbnail);
        // The title is the last path segment, so a path ending in /clip.mp4 shows clip.mp4.
        File f = new File(videoPaths.get(position));
        String name  = f.getName();
        holder.titleView.setText(name);
        // A new Typeface is read from the assets on every bind; nothing in this class keeps it
        // between rows.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "Amperzand.ttf" );
        holder.titleView.setTypeface(font);
    }

    @Override
    public GridVideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.video, viewGroup, false);

        return new GridVideoViewHolder(view);
    }
}
