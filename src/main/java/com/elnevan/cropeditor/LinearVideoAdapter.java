/*
 * Binds a list of file paths to rows of the myvideo layout. Each row shows a Glide thumbnail
 * loaded from the file and, as its title, the last path segment in the Amperzand asset font. Its
 * background is the accent color when the path is in selectedPaths and transparent otherwise. The
 * paths list is the caller's own object, so changes to it show once the adapter is notified.
 */
package com.elnevan.cropeditor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

class LinearVideoAdapter extends RecyclerView.Adapter<LinearVideoAdapter.FileViewHolder> {

    ArrayList<String> paths;

    public Context context;

    private ArrayList<String> selectedPaths = new ArrayList<>();

    public LinearVideoAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        String imagePath = paths.get(position);
        // Splitting on "/" drops trailing empty parts, so "/sdcard/a.mp4" gives "a.mp4" and
        // "/sdcard/dir/" gives "dir".
        String[] split = imagePath.split("/");
        String n = split[split.length - 1];
        System.out.println(n);
        Glide.with(context).load(Uri.fromFile(new File(imagePath))).into(holder.thumbnail);
        holder.title.setText(n);
        // The font is loaded from assets again on every bind.
        Typeface tf = Typeface.createFromAsset(context.getAssets(),
                "Amperzand.ttf");
        holder.title.setTypeface(tf);


        String path = paths.get(position);
        boolean selected = selectedPaths.contains(path);

        // The background is set on every bind, selected or not, so a recycled row never keeps an
        // earlier row's highlight.
        holder.rootLayout.setBackgroundColor(selected ? context.getResources().getColor(R.color.colorAccent) : Color.TRANSPARENT);
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        android.view.View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.myvideo, parent, false);
        return new FileViewHolder(itemView);
    }

    public class FileViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView thumbnail;
        RelativeLayout rootLayout;

        public FileViewHolder(View convertView) {
            super(convertView);
            title = (TextView) convertView.findViewById(R.id.name);
            thumbnail = (ImageView) convertView.findViewById(R.id.iv_image);
            rootLayout = (RelativeLayout) convertView.findViewById(R.id.root);
        }
    }
}
