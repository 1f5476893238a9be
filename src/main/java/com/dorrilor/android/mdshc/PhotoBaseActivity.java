package com.dorrilor.android.mdshc;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.dorrilor.android.base.BaseActivity;
import com.dorrilor.android.utill.FileUtill;

import java.io.File;

/**
 * Picks a picture from the album or takes one with the camera. The result arrives in the
 * subclass's onActivityResult under the given request code.
 */
public class PhotoBaseActivity extends BaseActivity {

	public void openAlbum(int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * The camera writes the picture to FileUtill.getImagePath(photoName).
	 */
	public void takePhoto(String photoName, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileUtill.getImagePath(photoName))));
		startActivityForResult(intent, requestCode);
	}

	/**
	 * File path the media provider gives for the picture picked in the album, or null when it gives
	 * none (a file: Uri has no provider; FeedBackAct then takes the Uri's own path).
	 */
	public String getAlbumPhotoPath(Intent data) {
		if (data == null || data.getData() == null) {
			return null;
		}
		String path = null;
		Cursor cursor = getContentResolver().query(data.getData(), new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}
}
