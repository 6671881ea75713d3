/*
 * Shows a list of video thumbnails, one image per item. getView recycles rows through a holder and
 * asks AQuery to load the image at the address from getImageUrl. The row's progress bar shows
 * while the image loads. Memory and file caching are both on, so rows scrolled back into view do
 * not fetch again.
 */
package com.telmetra.cevahir.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.androidquery.AQuery;
import com.telmetra.cevahir.R;
import com.telmetra.cevahir.model.VideoItem;

import java.util.List;

public class VideoArrayAdapter extends ArrayAdapter<VideoItem> {
    private final Activity context;
    private List<VideoItem> videoList;

    private static class ViewHolder {
        public ImageView image;
        public ProgressBar progress;
    }

    public VideoArrayAdapter(Context context, List<VideoItem> videoList) {
        super(context, R.layout.video_item, videoList);
        this.context = (Activity) context;
        this.videoList = videoList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.video_item, null);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) rowView.findViewById(R.id.thumbView);
            viewHolder.progress = (ProgressBar) rowView.findViewById(R.id.thumbProgress);
            rowView.setTag(viewHolder);
        }
        ViewHolder holder = (ViewHolder) rowView.getTag();
        AQuery aq = new AQuery(rowView);
        // The two true flags turn on AQuery's memory cache and file cache for this image.
        aq.id(holder.image).progress(holder.progress).image(getImageUrl(position), true, true);
        return rowView;
    }

    /**
     * Puts the item's videoid into the fixed thumbnail address pattern, one image per video.
     */
    public String getImageUrl(int position){
        return String.format("http://img.youtube.com/vi/%s/0.jpg", videoList.get(position).videoid);
    }
}
