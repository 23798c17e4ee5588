/*
 * Lists post ids from a Timeline and hands the row views and view types to a shared
 * PostInfoProcessor. Counts and items are read live from timeline.getLatestPosts(), so the
 * adapter's own ArrayAdapter list goes unused. getItemViewType and getViewTypeCount both ask the
 * processor, so its view types must stay in the range it reports.
 */
package com.zaldara.gundam.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.zaldara.gundam.domain.Timeline;
import com.zaldara.gundam.processor.PostInfoProcessor;

public class PostListAdapter extends ArrayAdapter<Long> implements AdapterView.OnItemClickListener {
    protected Timeline timeline;

    protected PostInfoProcessor processor;

    protected Context context;

    public PostListAdapter(Context context, int resource, Timeline timeline) {
        super(context, resource);
        this.context = context;
        this.timeline = timeline;
        // The processor is built once per adapter and set to cut content before any row is drawn.
        processor = new PostInfoProcessor(context, true);
        processor.setCutContent(true);

    }

    @Override
    public int getCount() {
        return timeline.getLatestPosts().size();
    }

    @Override
    public Long getItem(int position) {
        return timeline.getLatestPosts().get(position);
    }

    @Override
    public int getPosition(Long item) {
        return timeline.getLatestPosts().indexOf(item);
    }

    public PostInfoProcessor getProcessor() {
        return processor;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        System.currentTimeMillis();
        // The processor gets the post id plus the recycled view and decides how to bind it.
        View view = processor.getView(getItem(position), convertView, parent);
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return processor.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        Long post = getItem(position);
        return processor.getItemViewType(post);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

}
