/*
 * Drives the photo album screen under Robolectric. Each test puts a picture on the device and
 * opens the album signed in, with the extras that openAlbum sets. It then picks the picture either
 * from the quick grid or from a folder's detail grid, and checks that the path comes back with
 * RESULT_CODE in the result intent's "photos" string list. openFolders needs an album that is
 * already open: it taps tile 1 of the album grid and waits until the folder list holds a folder
 * before a test clicks one.
 */
package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;
import com.zaldara.gundam.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotoAlbumActivityTest {

	@Test
	public void picksADevicePictureAndOffersTheCamera() throws Exception {
		File picture = new File(AddPostActivityTest.putOnDevice("album.png", 30, 30));
		PhotoAlbumActivity album = openAlbum();
		GridView quick = (GridView) album.findViewById(R.id.photo_album_grid);
		// Tile 0 of the quick grid starts the camera and tile 1 opens the folder list, as
		// openFolders uses it, so the picture just put on the device is expected at position 2.
		assertEquals(picture.getPath(), quick.getAdapter().getItem(2));

		quick.performItemClick(null, 0, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(album).getNextStartedActivity().getAction());

		quick.performItemClick(null, 2, 2);
		TextView submit = (TextView) album.findViewById(R.id.photo_album_submit);
		// The submit label carries the number of picked pictures in brackets, here 1 after the
		// single tap at position 2.
		assertEquals("确定(1)", submit.getText().toString());
		submit.performClick();
		assertEquals(PhotoAlbumActivity.RESULT_CODE, shadowOf(album).getResultCode());
		assertEquals(Arrays.asList(picture.getPath()), shadowOf(album).getResultIntent().getStringArrayListExtra("photos"));
	}

	@Test
	public void picksAPictureThroughItsFolder() throws Exception {
		File picture = new File(AddPostActivityTest.putOnDevice("folder.png", 30, 30));
		PhotoAlbumActivity album = openAlbum();
		ListView folders = openFolders(album);
		assertEquals("DCIM", ((TextView) folders.getAdapter().getView(0, null, folders).findViewById(R.id.item_title)).getText().toString());
		folders.performItemClick(null, 0, 0);
		// Idling the main looper runs what the folder tap posted, so the detail grid is filled
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();

		GridView detail = (GridView) album.findViewById(R.id.photo_directory_detail_grid);
		assertEquals(picture.getPath(), detail.getAdapter().getItem(0));
		detail.performItemClick(null, 0, 0);
		album.findViewById(R.id.photo_album_submit).performClick();
		assertEquals(Arrays.asList(picture.getPath()), shadowOf(album).getResultIntent().getStringArrayListExtra("photos"));
	}

	@Test
	public void aFolderRemovedMeanwhileOpensEmpty() throws Exception {
		File picture = new File(AddPostActivityTest.putOnDevice("gone.png", 30, 30));
		PhotoAlbumActivity album = openAlbum();
		ListView folders = openFolders(album);

		// The files go first because File.delete removes a directory only when it is empty; the
		// folder list still shows the folder as it was loaded before the deletion.
		for (File file : picture.getParentFile().listFiles()) {
			file.delete();
		}
		picture.getParentFile().delete();
		folders.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// A folder that no longer exists on disk opens as an empty detail grid, with a count of 0.
		assertEquals(0, ((GridView) album.findViewById(R.id.photo_directory_detail_grid)).getAdapter().getCount());
	}

	/** Taps the folder tile and waits for the folder list to show a folder. */
	private static ListView openFolders(PhotoAlbumActivity album) {
		((GridView) album.findViewById(R.id.photo_album_grid)).performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		ListView folders = (ListView) album.findViewById(R.id.photo_directory_list);
		TestBackend.until(() -> folders.getAdapter().getCount() > 0);
		return folders;
	}

	/** Signed in, the album in quick mode where several pictures may be picked. */
	private static PhotoAlbumActivity openAlbum() {
		Screens.signIn("fan@example.com", "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoAlbumActivity.class).putExtra("mode", 1).putExtra("selectMode", 2);
		return Screens.start(PhotoAlbumActivity.class, intent);
	}
}
