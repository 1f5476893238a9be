/*
 * Corrects image orientation from a JPEG's EXIF tag and shrinks oversized images to fit a maximum
 * width and height, writing the result as a JPEG. compressBitmap first reads only the dimensions
 * and returns the source path if the image already fits. Otherwise it decodes the image fully,
 * passes it through rotateBitmap, scales it by one ratio and writes the bytes to the target path
 * or back over the source. One shared instance is kept, and building it also sets up the
 * LruCaheManager singleton.
 */
package com.dorrilor.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dorrilor.android.constant.Constant;
import com.dorrilor.android.utill.FileUtill;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 描述着一个ImageUtill工具类
 *
 */
public class ImageUtill {

	private static ImageUtill instance;
	private ImageUtill(Context context) {
		cacheManager = LruCaheManager.getInstance(context);
	}
	/**
	 * The first caller's Context builds the instance; later calls return it and ignore their
	 * argument.
	 */
	public static ImageUtill getInstance(Context context){
		if (instance == null) {
			instance = new ImageUtill(context);
		}
		return instance;
	}
	private Map<ImageView, String> viewUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**应用程序中允许同时加载图片的线程个数 */
	private ExecutorService threadPool = Executors.newFixedThreadPool(5);
	private LruCaheManager cacheManager;
	/**
	 * 图片旋转
	 * @param pathName 原图的路径
	 * @param originImage Bitmap
	 * @return 旋转后的Bitmap
	 */
	public Bitmap rotateBitmap(String pathName, Bitmap originImage) {
		if (null == originImage) {
			return null;
		}
		Matrix mtx = null;
		int degree = 0;
		// Without a path no EXIF data can be read, so the bitmap is returned untouched.
		if (TextUtils.isEmpty(pathName)) {
			return originImage;
		}
		try {
			// Read current rotation angle from jpeg file
			ExifInterface exif = new ExifInterface(pathName);
			degree = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_UNDEFINED);
		} catch (IOException e) {
			// An unreadable EXIF block also leaves the image as it is.
			return originImage;
		}
		int originWidth = originImage.getWidth();
		int originHeight = originImage.getHeight();
		// x and y are the centre, halved by shifting; e.g. a 4x2 bitmap gives (2, 1).
		int x = originWidth >> 1;
		int y = originHeight >> 1;
		int resultWidth = originWidth;
		int resultHeight = originHeight;

		switch (degree) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			mtx = new Matrix();
			mtx.postRotate(90, x, y);
			// Rotating about the centre leaves the picture off the swapped canvas, and shifting by
			// (y - x, x - y) brings it back. With 4x2, corner (0,0) rotates to (3,-1) and moves to
			// (2,0), and corner (4,2) goes to (1,3) then (0,4), filling the 2x4 result.
			mtx.postTranslate(y - x, x - y);
			resultWidth = originHeight;
			resultHeight = originWidth;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			mtx = new Matrix();
			mtx.setRotate(180, x, y);
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			mtx = new Matrix();
			mtx.postRotate(270, x, y);
			mtx.postTranslate(y - x, x - y);
			resultWidth = originHeight;
			resultHeight = originWidth;
			break;
		case ExifInterface.ORIENTATION_NORMAL:
			break;
		case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
			mtx = new Matrix();
			// preScale runs before the translation, so -1 first mirrors x into the negative range
			// and adding the width moves it back into 0..width.
			mtx.setTranslate(originWidth, 0);
			mtx.preScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_FLIP_VERTICAL:
			mtx = new Matrix();
			mtx.setTranslate(0, originHeight);
			mtx.preScale(1, -1);
			break;
		case ExifInterface.ORIENTATION_TRANSPOSE:
			mtx = new Matrix();
			// Mirrors across the main diagonal: (x, y) goes to (y, x), so width and height swap.
			mtx.setValues(new float[] { 0, 1, 0, 1, 0, 0, 0, 0, 1 });
			resultWidth = originHeight;
			resultHeight = originWidth;
			break;
		case ExifInterface.ORIENTATION_TRANSVERSE:
			break;
		}
		if (null != mtx) {
			// A matrix that changes nothing skips the copy.
			if (mtx.isIdentity()) {
				return originImage;
			}
			Bitmap resultImage = Bitmap.createBitmap(
					resultWidth,
					resultHeight,
					originImage.getConfig());
			Canvas canvas = new Canvas(resultImage);
			canvas.drawBitmap(originImage, mtx, new Paint());
			// The original is recycled once drawn, so callers must use only the returned bitmap;
			// compressBitmap reassigns its variable for this reason.
			originImage.recycle();
			return resultImage;
		} else {
			return originImage;
		}
	}

	/**
	 * 图片压缩
	 * @param srcFile 原地址
	 * @param destFile 目标压缩到地址
	 * @param maxWidth 所能接受的最大宽度
	 * @param maxHeight 所能接受的最大高度
	 * @return 压缩后图片的路径，无需压缩时返回原地址，失败时返回null
	 */
	public String compressBitmap(String srcFile,String destFile,int maxWidth,int maxHeight){
		String outPath = null;
		int orginWidth = 0;//原始图像的宽
		int orginHeight = 0;//原始图像的高
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;// inJustDecodeBounds = true 时，BitmapFactory.decodeFile方法返回为null

		// If the bounds can't be read, outWidth and outHeight are -1, so with positive limits the
		// source path is returned.
		BitmapFactory.decodeFile(srcFile, options);
		orginWidth = options.outWidth;
		orginHeight = options.outHeight;

		//尺寸未超出限制时不进行压缩
		if(orginWidth > maxWidth || orginHeight > maxHeight){
			// A sample size of 1 decodes at full resolution; the shrinking is done by the matrix
			// below.
			options.inSampleSize = 1;
			options.inJustDecodeBounds = false;
		}else{
			Constant.logInfo("compressOldBitmap", "不进行压缩", "");
			return srcFile;
		}

		// Create the bitmap from file
		Bitmap bmp = BitmapFactory.decodeFile(srcFile, options);
		if(null != bmp){
			// Orientation is fixed before measuring, so the landscape or portrait test below sees
			// the upright dimensions.
			bmp = rotateBitmap(srcFile, bmp);
		}
		if(bmp != null){
			Matrix m = new Matrix();
			// Set scaling
			float widthRatio = 1;
			float heightRatio = widthRatio;
			int width = bmp.getWidth();
			int height = bmp.getHeight();
			// Only the longer side is checked, a square image counting as landscape; e.g. 4000x3000
			// with maxWidth 1000 gives 0.25, so the result is 1000x750.
			if (width >= height) {
				// landscape
				if (width > maxWidth) {
					widthRatio = (float) maxWidth / width;
					heightRatio = widthRatio;
				}
			} else if (width < height) {
				// portrait
				if (height > maxHeight) {
					heightRatio = (float) maxHeight / height;
					widthRatio = heightRatio;
				}
			}
			m.postScale(widthRatio, heightRatio);
			Bitmap temp = Bitmap.createBitmap(bmp, 0, 0, width, height, m, true);

			ByteArrayOutputStream b = new ByteArrayOutputStream();
			// Quality 100 keeps JPEG loss to the encoder's minimum; the bytes are held in memory
			// before any file is opened.
			temp.compress(Bitmap.CompressFormat.JPEG, 100, b);
			temp.recycle();
			bmp.recycle();

			//将照片放在同一个目录,如果没有目标目录就替换原图
			byte[] bt = b.toByteArray();
			// This path is what the caller gets back, also when the source is overwritten.
			outPath = (null != destFile) ? destFile : srcFile;

			FileOutputStream fos = null;
			try {
				// Without a target the picture is written beside the source first, and the source
				// is replaced only once that write is done; a failed write leaves the original.
				fos = new FileOutputStream(new File(null == destFile ? srcFile + ".tmp" : outPath));
				fos.write(bt);
				fos.flush();
				if(null == destFile){
					FileUtill.deleteFile(srcFile);
					new File(srcFile + ".tmp").renameTo(new File(srcFile));
				}
				Constant.logInfo("compressOldBitmap", "写入位置", outPath);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// Any write failure makes the method return null.
				outPath = null;
			} catch (IOException e) {
				e.printStackTrace();
				outPath = null;
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (b != null) {
					try {
						b.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			Constant.logInfo("compressOldBitmap", "不存在该图片", "");
			// A decode that yields no bitmap also returns null.
			outPath = null;
		}
		return outPath;
	}
}
