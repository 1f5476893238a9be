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
	 * File path of the picture picked in the album, or null when none can be found.
	 */
	public String getAlbumPhotoPath(Intent data) {
		if (data == null || data.getData() == null) {
			return null;
		}
		Uri uri = data.getData();
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}
}
