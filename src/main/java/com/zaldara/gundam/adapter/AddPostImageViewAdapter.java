/*
 * Shows the images picked for a new post, loaded from local file paths, with a delete button on
 * each. The paths live in imageUris rather than in ArrayAdapter's own storage, so the count comes
 * from that list. A delete tap is passed to the DeleteImageListener with the path and its
 * position, and the adapter itself does not remove anything.
 */
package com.zaldara.gundam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.zaldara.gundam.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AddPostImageViewAdapter extends ArrayAdapter<String> {

    private List<String> imageUris;
    private Context context;

    public AddPostImageViewAdapter(Context context, int resource, List<String> imageUris) {
        // The parent adapter is given no items, which is why getCount is overridden to read
        // imageUris.
        super(context, resource);
        this.imageUris = imageUris;
        this.context = context;
    }

    @Override
    public int getCount() {
        return imageUris.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.post_add_image_item, null);
            final AddPostImageViewHolder holder = new AddPostImageViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.post_add_images_item_image);
            holder.delete = (ImageView) convertView.findViewById(R.id.post_add_images_item_del);
            holder.delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The position comes from the tag set on every bind, not from the position at
                    // creation, so a recycled row reports the item it currently shows.
                    Integer index = (Integer) v.getTag();
                    if (deleteImageListener != null && index != null) {
                        deleteImageListener.onDeleteImage(imageUris.get(index), index);
                    }
                }
            });
            convertView.setTag(holder);

        }
        AddPostImageViewHolder holder = (AddPostImageViewHolder) convertView.getTag();

        String localPath = imageUris.get(position);
        ImageLoader.getInstance().displayImage("file://" + localPath, holder.image);
        holder.delete.setTag(position);

        return convertView;
    }

    class AddPostImageViewHolder {

        public ImageView image;
        public ImageView delete;
    }

    public DeleteImageListener getDeleteImageListener() {
        return deleteImageListener;
    }

    public void setDeleteImageListener(DeleteImageListener deleteImageListener) {
        this.deleteImageListener = deleteImageListener;
    }

    /**
     * Optional; while it is null, delete taps do nothing.
     */
    private DeleteImageListener deleteImageListener;

    public interface DeleteImageListener {

        void onDeleteImage(String imageUri, int position);
    }
}
