/*
 * Feeds one list of faces to a grid: the count and the items come straight from the list the
 * caller passed in, and each cell is inflated once and then reused for later positions.
 */
package com.zaldara.gundam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.face.Face;

import java.util.List;

/**
 * One page of the face picker grid. Each cell shows a face's text; the grid's click listener
 * reads the Face back with getItem.
 */
public class FaceAdapter extends BaseAdapter {

    private Context context;
    private List<Face> faces;

    public FaceAdapter(Context context, List<Face> faces) {
        this.context = context;
        this.faces = faces;
    }

    @Override
    public int getCount() {
        return faces.size();
    }

    @Override
    public Face getItem(int position) {
        return faces.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it stays tied to a face only while the list is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is only relabelled; its text view is looked up again on every call,
        // since no holder is kept.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_face, parent, false);
        }
        TextView faceText = (TextView) convertView.findViewById(R.id.face_str);
        faceText.setText(faces.get(position).getCharacter());
        return convertView;
    }
}
