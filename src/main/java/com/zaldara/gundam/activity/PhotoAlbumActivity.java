/*
 * Photo picker that hosts an album fragment and stacks directory and directory-detail fragments in
 * the same container. The fragments call back through IAddPhotoFragment to add or remove paths in
 * selectedImages, to query the selection and to move between views. Each change updates the
 * control bar's count. Submitting returns the path list in a result intent and closes with a
 * present-down transition. quick2directory and directory2detail each push a back-stack entry,
 * which directory2quick and detail2directory pop.
 */
package com.zaldara.gundam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.fragment.IAddPhotoFragment;
import com.zaldara.gundam.fragment.PhotoAlbumFragment;
import com.zaldara.gundam.fragment.PhotoDirectoryDetailFragment;
import com.zaldara.gundam.fragment.PhotoDirectoryFragment;
import com.zaldara.gundam.util.PendingTransitionUtil;

import java.util.ArrayList;

public class PhotoAlbumActivity extends BaseActivity implements IAddPhotoFragment {

    public static final int RESULT_CODE = 1;
    public static final String RESULT_KEY = "photos";
    public static final String INTENT_KEY_SELECT_MODE = "selectMode";
    public static final String INTENT_KEY_SELECT_MAX = "selectMax";
    public static final String INTENT_KEY_MODE = "mode";

    LinearLayout controlBar;
    TextView submit;
    String ok; //提交
    PhotoAlbumFragment photoAlbumFragment;
    PhotoDirectoryFragment photoDirectoryFragment;
    PhotoDirectoryDetailFragment photoDirectoryDetailFragment;
    /**
     * Paths are kept in the order they were selected. selectPhoto appends without checking for
     * duplicates, and unselectPhoto removes only the first match.
     */
    ArrayList<String> selectedImages = new ArrayList<String>();
    /**
     * These defaults apply when the intent carries no value. selectMax is only reported through
     * getMaxSelect and is not enforced in this class.
     */
    int selectMode = 2;
    int selectMax = 999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_album);
        controlBar = (LinearLayout) findViewById(R.id.photo_album_control_bar);
        submit = (TextView) controlBar.findViewById(R.id.photo_album_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPhotoSubmit();
            }
        });
        // The label is cached once so that updateControlBar can append the count to it.
        ok = getResources().getString(R.string.ok);
        photoAlbumFragment = (PhotoAlbumFragment) getSupportFragmentManager().findFragmentById(R.id.photo_album_fragment);


        Intent intent = getIntent();
        Bundle params = intent.getExtras();
        if (params != null) {
            // The current field value is passed as the default, so a missing key keeps the
            // default.
            selectMode = params.getInt(INTENT_KEY_SELECT_MODE, selectMode);
            selectMax = params.getInt(INTENT_KEY_SELECT_MAX, selectMax);
        }
    }


    @Override
    public void finish() {
        super.finish();
        PendingTransitionUtil.doPendingTransition(this, PendingTransitionUtil.TRANSITION_PRESENT_DOWN);
    }

    @Override
    public void selectPhoto(String absolute, int from) {
        // Single-select mode from the directory view submits immediately
        if (selectMode == 1 && from == 1) {
            selectedImages.clear();
            selectedImages.add(absolute);
            selectPhotoSubmit();
        } else {
            // All other cases append the path, including mode 1 when the tap comes from another
            // view, and then refresh the bar.
            selectedImages.add(absolute);
            updateControlBar();
        }
    }

    public void updateControlBar() {
        int count = selectedImages.size();
        if (count > 0) {
            if (controlBar.getVisibility() == View.GONE) {
                controlBar.setVisibility(View.VISIBLE);
            }
            // If the label were "OK" and three paths were selected, the button would read "OK(3)".
            submit.setText(String.format("%s(%d)", ok, count));
        } else {
            // The bar hides once the list is empty, for example after the last photo is
            // unselected.
            controlBar.setVisibility(View.GONE);
        }

    }

    @Override
    public void unselectPhoto(String absolute) {
        // The lookup uses equals on the path string. A path that is not in the list leaves the
        // list and the bar unchanged.
        int idx = selectedImages.indexOf(absolute);
        if (idx >= 0) {
            selectedImages.remove(idx);
            updateControlBar();
        }
    }

    @Override
    public void selectPhotoSubmit() {
        Intent data = new Intent();
        // The caller reads the list under RESULT_KEY, and the result code is RESULT_CODE rather
        // than a platform constant.
        data.putStringArrayListExtra(RESULT_KEY, selectedImages);
        setResult(RESULT_CODE, data);
        finish();
    }

    @Override
    public void clearSelected() {
        // Only the list is cleared, so the control bar keeps its last count until updateControlBar
        // runs.
        selectedImages.clear();
    }

    @Override
    public void quick2directory() {
        // One instance is created and reused on later trips. Using add stacks it over the album
        // fragment, and the back-stack entry lets popBackStack undo it.
        if (photoDirectoryFragment == null) {
            photoDirectoryFragment = new PhotoDirectoryFragment();
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.photo_album_fragment, photoDirectoryFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void directory2quick() {
        getSupportFragmentManager().popBackStack();
        // The album fragment stayed resumed underneath the added fragment, so onResume is called
        // directly because no lifecycle callback would run after the pop.
        photoAlbumFragment.onResume();
    }

    @Override
    public void directory2detail(String name, String path) {
        if (photoDirectoryDetailFragment == null) {
            photoDirectoryDetailFragment = new PhotoDirectoryDetailFragment();
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.photo_album_fragment, photoDirectoryDetailFragment);
        ft.addToBackStack(null);
        ft.commit();
        // commit is asynchronous, so loadDetail runs on the reused instance before the transaction
        // executes. On first use the fragment is not yet attached at that point.
        photoDirectoryDetailFragment.loadDetail(name, path);
    }

    @Override
    public void detail2directory() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public int getSelectedIndex(String absolute) {
        // Returns -1 when the path is not selected, otherwise its position in selection order.
        return selectedImages.indexOf(absolute);
    }

    @Override
    public int getSelectedSize() {
        return selectedImages.size();
    }

    @Override
    public int getSelectMode() {
        return selectMode;
    }

    @Override
    public int getMaxSelect() {
        return selectMax;
    }
}
