/*
 * Takes a photo from the gallery or the camera, scales it or crops it into a file at a
 * caller-given path, and reports to native code whether that file exists. initFromJava must run
 * first with an Activity, which resizePicture further casts to GYBaseActivity. openAlbum and
 * openCamera save the path, target size and mode in static fields, and resizeOrCrop,
 * resizePicture, cropPicture and capturedNotify read those fields later, so one of the two open
 * calls must come before them. Mode 0 resizes and any other value crops.
 */
package com.pelvero.jni.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.pelvero.GYBaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class CameraManager {

	private static String mPhotoPath = "";
	
	private static int mRequireWith = 1 ;
	private static int mRequireHeight = 1 ;
	/**
	 * Read by resizeOrCrop: 0 selects resizePicture, and any other value selects cropPicture.
	 */
	private static int mDoWhat = 1 ;
	
	
	
	// 相册
	final private static  int REQUEST_CODE_ALBUM = 997;
	// 拍照
	final private static  int REQUEST_CODE_CAMERA = 998;
	// 裁剪临时存放回调
	private final static int REQUEST_CODE_TEMP = 999;
	
	private static  Context mContext;
	
	public static void   initFromJava(Context context){
		mContext = context;
	}
	

	
	public static void  openAlbum(String path , int requireWith , int requireHeight , int doWhat ){
		
		mPhotoPath = path;
		
		mRequireWith = requireWith;
		mRequireHeight = requireHeight;
		mDoWhat = doWhat;
		
		
		
		Intent intentFromGallery = new Intent(Intent.ACTION_PICK,
		            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		
		// When an activity answers ACTION_PICK on the image store, it opens directly. Otherwise a
		// chooser over ACTION_GET_CONTENT is shown with the pick intent as an extra option. Both
		// paths use REQUEST_CODE_ALBUM, so the result arrives the same way.
		if (mContext.getPackageManager().queryIntentActivities(intentFromGallery,
	            PackageManager.MATCH_DEFAULT_ONLY).size() > 0){
			 // 启动相册
		     intentFromGallery.setType("image/*"); // 设置文件类型
		     ((Activity) mContext).startActivityForResult(intentFromGallery,REQUEST_CODE_ALBUM);
		}else{
			Intent intentFromAlbum = new Intent(Intent.ACTION_GET_CONTENT);
			intentFromAlbum.setType("image/*");
			
			Intent imageForGallery = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			imageForGallery.setType("image/*"); 
			
			Intent chooserIntent = Intent.createChooser(intentFromAlbum, 
					"Select Image"); 
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, 
					new Intent[]{imageForGallery}); 
			
			 ((Activity) mContext).startActivityForResult(chooserIntent,REQUEST_CODE_ALBUM ); 
		}
	   
	}
	
	/**
	 * Repeats openCamera with the saved arguments; it checks the permission again, so a denied
	 * request just asks once more.
	 */
	public static void  openCameraAfterPermit(){
		openCamera(mPhotoPath, mRequireWith, mRequireHeight, mDoWhat);
	}
	public static void  openCamera(String path , int requireWith , int requireHeight , int doWhat ){
		
		mPhotoPath = path;
		
		mRequireWith = requireWith;
		mRequireHeight = requireHeight;
		mDoWhat = doWhat;
		
		// Without the permission only asks; the answer comes back to openCameraAfterPermit.
		if (Build.VERSION.SDK_INT >= 23 && mContext.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			((Activity) mContext).requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
			return;
		}
		
		Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera app writes the full picture to mPhotoPath, the file that resizePicture and
		// cropPicture fall back to when given a null uri.
		intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mPhotoPath)));
		((Activity) mContext).startActivityForResult(intentFromCapture, REQUEST_CODE_CAMERA);
	}
	
	public static void  resizePicture(Uri uri){
	

		if (uri == null) {
			uri = Uri.fromFile(new File(mPhotoPath));
		}
		
		Bitmap mBitmap = null;
		try {
			mBitmap = android.provider.MediaStore.Images.Media.getBitmap(((GYBaseActivity) mContext).getContentResolver(), uri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		
		// Unreadable picture: nothing is written, and native code is told whether the file exists.
		if (mBitmap == null) {
			((GYBaseActivity) mContext).afterResize();
			return;
		}
		int orginW = mBitmap.getWidth();
		int orginH = mBitmap.getHeight();
		
		// Both ratios are computed and the smaller one scales both axes, so the result fits inside
		// the target and keeps its shape. A 2000x1000 image with a 500x500 target gives w 0.25 and
		// h 0.5, so 0.25 is used and the output is 500x250. A target larger than the image
		// enlarges it.
		float w =  ((float)mRequireWith) /((float)orginW )  ;
		float h =  ((float)mRequireHeight) /((float)orginH )  ;
		
		float realScall = w > h ? h : w;
		Matrix matrix = new Matrix();
        matrix.postScale(realScall, realScall);
        
        
        mBitmap =  Bitmap.createBitmap(mBitmap, 0, 0, orginW, orginH, matrix, true);
        
        
        File f = new File(mPhotoPath);
		
		// The JPEG at quality 100 replaces whatever is at mPhotoPath, and afterResize runs in
		// finally, so native code is notified whether or not writing succeeded.
		try (FileOutputStream fSave = new FileOutputStream(f)) {
			if (mBitmap.compress(Bitmap.CompressFormat.JPEG,
					100, fSave)) {
				fSave.flush();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			((GYBaseActivity) mContext).afterResize();
		}
		
		
		
	}
	
	public static void  cropPicture(Uri uri , int requireWith , int requireHeight ){
		
		if (uri == null) {
			uri = Uri.fromFile(new File(mPhotoPath));
		}
		
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", requireWith);
		intent.putExtra("outputY", requireHeight);
		
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		// The cropper is told to write to mPhotoPath, so capturedNotify finds its result by the
		// same path check; the result returns under REQUEST_CODE_TEMP.
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(mPhotoPath )));
		
		
		((Activity) mContext).startActivityForResult(intent,  REQUEST_CODE_TEMP);
	}
	
	
	public static void setPath(String path){
		mPhotoPath = path;
	}
	
	public static void resizeOrCrop(Uri uri ){
	
		
		if (mDoWhat == 0) {
			resizePicture(uri);
		}else{
			cropPicture(uri, mRequireWith, mRequireHeight);
		}
		
	
	}
	

	
	public static void capturedNotify(){
		// 进入 GL线程执行回调
		Cocos2dxGLSurfaceView view = Cocos2dxActivity.getGLView();
		// The callback is queued on the Cocos2d-x GL thread so native code runs on its render
		// thread. isResized reports only whether a file exists at mPhotoPath, not when it was
		// written.
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				//文件存在的话 说明有图片
				File tmpFile = new File(mPhotoPath);
				boolean isResized = tmpFile.exists();
			
				CameraManager.nativeCapturedNotify(isResized , mPhotoPath);
			}
		});
	}
	
	// to call cpp code
	static  native void nativeCapturedNotify(boolean isResized , String path);
}
