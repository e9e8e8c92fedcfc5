/*
 * Feeds an image slider: each page inflates item_imageslider, and Picasso loads the named image
 * into its ImageView.
 */
package com.lannofen.clinicaltreatmentpro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lannofen.clinicaltreatmentpro.R;
import com.smarteist.autoimageslider.SliderViewAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Slider of remote images. imageNames holds file names that are appended to a fixed base address.
 */
public class ImageSliderAdapter extends SliderViewAdapter<ImageSliderAdapter.ImageSliderViewHolder>
{

    private Context context;
    /**
     * The caller's list; the slider shows one page per entry, in list order.
     */
    ArrayList<String> imageNames;

    class ImageSliderViewHolder extends SliderViewAdapter.ViewHolder
    {
        ImageView sliderImage;
        View view;

        public ImageSliderViewHolder(View view)
        {
            super(view);
            this.sliderImage = (ImageView) view.findViewById(R.id.img_slider);
            this.view = view;
        }
    }


    public ImageSliderAdapter(Context context, ArrayList<String> imageNames)
    {
        this.context = context;
        this.imageNames = imageNames;
    }

    @Override
    public void onBindViewHolder(ImageSliderAdapter.ImageSliderViewHolder imageSliderViewHolder, int position)
    {
        String imgName = this.imageNames.get(position);
        Picasso picasso = Picasso.get();
        // The base comes from the ctp.media.server system property when it is set, otherwise from
        // a built-in default, and is followed by /imgads/ and the name; for "a.jpg" the request is
        // base + "/imgads/a.jpg". Picasso ties each request to its ImageView, so binding a reused
        // holder replaces its earlier load.
        picasso.load(System.getProperty("ctp.media.server", "https://media-host.example") + "/imgads/" + imgName).into(imageSliderViewHolder.sliderImage);
    }

    @Override
    public ImageSliderAdapter.ImageSliderViewHolder onCreateViewHolder(ViewGroup viewGroup)
    {
        // Inflates with no parent, using the parent's context rather than the stored one.
        return new ImageSliderAdapter.ImageSliderViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_imageslider, null));
    }

    @Override
    public int getCount()
    {
        // imageNames must be non-null; its size is the page count.
        return this.imageNames.size();
    }
}
