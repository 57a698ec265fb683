/*
 * Shows a list of themes, each made of a drawable resource id and a label found at the same index
 * in two parallel arrays. The row count comes from themeIcons, so themeNames needs at least as
 * many entries, or binding a row past its end throws ArrayIndexOutOfBoundsException. Each bind
 * loads the icon through Glide into the myframe layout's image view and sets the label text.
 */
package com.elnevan.cropeditor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {

   public class ThemeViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView thumbnail;
        TextView label;
        public ThemeViewHolder(View view) {
            super(view);
            thumbnail =  view
                    .findViewById(R.id.theme_img);
            LinearLayout linearLayout=view.findViewById(R.id.eeee);
            label=view.findViewById(R.id.type);
        }
    }
    private Context context;
    private int [] themeIcons;
    private String[] themeNames;


    public ThemeAdapter(Context context,int[] themeIcons,String[] names) {
        this.context = context;
        this.themeIcons=themeIcons;
        themeNames=names;
    }

    @Override
    public int getItemCount() {
        return themeIcons.length;
    }

    @Override
    public void onBindViewHolder(ThemeViewHolder myViewHolder, int i) {
        System.out.println("wsws......."+themeIcons[i]);
        // The int is handed to Glide as an Android resource id, not as a file path.
        Glide.with(context).load(themeIcons[i]).into(myViewHolder.thumbnail);
        myViewHolder.label.setText(themeNames[i]);
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.myframe, viewGroup, false);

        return new ThemeViewHolder(view);
    }
}
