/*
 * List adapter showing one VideoPlayerView per CCVideo. Rows are reused through a view holder, and
 * the row's video is loaded on each bind.
 */
package com.seltatix.xiaobai.xc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.seltatix.xiaobai.xc.R;
import com.seltatix.xiaobai.xc.model.CCVideo;
import com.seltatix.xiaobai.xc.views.VideoView.VideoPlayerView;

import java.util.ArrayList;
import java.util.List;

public class lvAdapter extends BaseAdapter {

    private Context context;
    private List<CCVideo> videoList;

    public lvAdapter(Context context) {
        this.context = context;
        videoList = new ArrayList<CCVideo>();
    }

    /**
     * Copies the list, and null empties it. notifyDataSetChanged then rebinds the visible rows.
     */
    public void setDs(List<CCVideo> list) {
        if (list == null)
            videoList = new ArrayList<CCVideo>();
        else
            videoList = new ArrayList<CCVideo>(list);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return videoList.size();
    }

    @Override
    public Object getItem(int i) {
        return videoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position serves as the id.
        return i;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        CCVideo ccVideo = videoList.get(pos);
        VideoHolder holder = null;
        // A new row is inflated once and stores its holder in the tag; a recycled row reuses that
        // holder instead of calling findViewById again.
        if (view == null) {
            holder = new VideoHolder();
            view = LayoutInflater.from(context).inflate(R.layout.lv_item, null);
            holder.videoPlayerView = (VideoPlayerView)view.findViewById(R.id.videoView);
            view.setTag(holder);
        } else {
            holder = (VideoHolder)view.getTag();
        }

        // Runs on every bind, including for recycled rows, so a row scrolling back into view loads
        // its CCVideo again. The row position is passed in, and the other arguments stay as
        // written.
        holder.videoPlayerView.loadVideo("bbb", pos, ccVideo, 0, false);
        return view;
    }

    class VideoHolder {
        public VideoPlayerView videoPlayerView;
    }
}
