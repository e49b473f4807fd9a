/*
 * Lets the user pick a head image from the gallery or the camera, then crops it to a square file
 * on external storage. The result is either returned as a path or uploaded, and the listener gets
 * code 1 for success, 2 for failure and 3 for cancel. A pick call stores the activity and listener
 * in the shared singleton and starts an activity for result. The host must pass results to
 * handleActivityResult, which sends camera and gallery results to cropping and crop results to the
 * path callback or uploadImage. The class also fetches an image by id on a worker thread and
 * converts files to and from Base64.
 */
package com.eltabex.sdk.base.social;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.Toast;

import com.eltabex.net.YwHaiWaiListener;
import com.eltabex.net.YwHaiWaiParams;
import com.eltabex.net.YwSyLog;
import com.eltabex.sdk.BaseLanguageUtils;
import com.eltabex.sdk.YwSyBase;
import com.eltabex.sdk.YwSyNetConfig;
import com.eltabex.sdk.base.login.LoginManager;
import com.eltabex.xutils.HttpUtils;
import com.eltabex.xutils.exception.HttpException;
import com.eltabex.xutils.http.RequestParams;
import com.eltabex.xutils.http.ResponseInfo;
import com.eltabex.xutils.http.callback.RequestCallBack;
import com.eltabex.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ImagePicker {
	public static final String REQUEST_SUCCESS = "1";
	public static final int REQUEST_CODE_CAMERA = 439910000;
	public static final int REQUEST_CODE_LOCAL = 439910001;
	public static final int REQUEST_CODE_CROP = 439910002;
	/**
	 * True only after pickAndUploadImage; it decides between uploading and a path callback when
	 * the crop returns.
	 */
	private static boolean mAutoUpload = false;
	private static ImagePicker mImagePicker = null;
	private Activity mActivity = null;
	/**
	 * Files in external storage named with YwSyBase.mRegion; the camera writes to the first and
	 * the crop to the second, and handleActivityResult reads them back.
	 */
	private String mImagePathForCamera = "";
	private String mImagePathForCrop = "";
	private YwHaiWaiListener mlistener;

	public static ImagePicker getInstance () {
		// Cleared on every call, so a getInstance call between pickAndUploadImage and the crop
		// result turns the upload into a path callback.
		mAutoUpload = false;
		if (mImagePicker == null) {
			synchronized (ImagePicker.class) {
				if (mImagePicker == null) {
					mImagePicker = new ImagePicker();
				}
			}
		}
		return mImagePicker;
	}

	/**
	 * Before KitKat a generic image chooser opens, otherwise the media store picker; the chosen
	 * Uri arrives in handleActivityResult under REQUEST_CODE_LOCAL. No storage check is made here.
	 */
	public void pickImageFromLocal ( Activity activity , YwHaiWaiListener listener ) {
		mActivity = activity;
		mlistener = listener;
		Intent intent;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
			intent = new Intent( Intent.ACTION_GET_CONTENT );
			intent.setType( "image/*" );
		}else{
			intent = new Intent( Intent.ACTION_PICK , MediaStore.Images.Media.EXTERNAL_CONTENT_URI );
		}
		activity.startActivityForResult( intent , REQUEST_CODE_LOCAL );
	}

	public void pickImageFromCamera ( Activity activity , YwHaiWaiListener listener ) {
		// Without mounted external storage, only a toast is shown and the listener is not called.
		if ( ! hasSDCard() ) {
			Toast.makeText( activity , BaseLanguageUtils.getValue("\u6c92\u6709SD\u5361") , Toast.LENGTH_SHORT ).show();
			return;
		}
		mImagePathForCamera = Environment.getExternalStorageDirectory() + "/" + YwSyBase.mRegion + "_head.jpg";
		mActivity = activity;
		mlistener = listener;

		File cameraFile = new File( mImagePathForCamera );
		// Creates the target file's parent directory before the camera app writes to it.
		cameraFile.getParentFile().mkdirs();

		Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
		// The camera writes the full image to this file, and handleActivityResult crops that file
		// instead of reading the result Intent.
		intent.putExtra( MediaStore.EXTRA_OUTPUT , Uri.fromFile( cameraFile ) );
		activity.startActivityForResult( intent , REQUEST_CODE_CAMERA );
	}

    /**
     * Needs mActivity from an earlier pick call and returns silently without it. Asks the system
     * crop activity for a 1:1 image scaled to 480 by 480 and written as JPEG to mImagePathForCrop,
     * rather than returned as data.
     */
    public void pickImageFromCrop ( String inputImage ) {
        if (mActivity == null){
            return;
        }
        if ( ! hasSDCard() ) {
            Toast.makeText( mActivity , BaseLanguageUtils.getValue("\u6c92\u6709SD\u5361") , Toast.LENGTH_SHORT ).show();
            return;
        }
        mImagePathForCrop = Environment.getExternalStorageDirectory() + "/" + YwSyBase.mRegion + "_head_crop.jpg";
        Uri uri = Uri.fromFile(new File(inputImage));
        Intent intent = new Intent();
        intent.setAction("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 480);
        intent.putExtra("outputY", 480);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);
        intent.putExtra("output", Uri.fromFile(new File(mImagePathForCrop)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        mActivity.startActivityForResult(intent, REQUEST_CODE_CROP);
    }

	/**
	 * Any type other than these two method names starts nothing, but the activity, listener and
	 * upload flag stay set.
	 */
	public void pickAndUploadImage ( Activity activity , String type , YwHaiWaiListener listener ) {
		mActivity = activity;
		mlistener = listener;
		mAutoUpload = true;

		if ( "pickImageFromLocal".equals(type) ) {
			this.pickImageFromLocal( activity , listener );
		}else if ( "pickImageFromCamera".equals(type) ) {
			this.pickImageFromCamera( activity , listener );
		}
	}

	/**
	 * Result codes other than OK and CANCELED are ignored. A gallery result with no data or no Uri
	 * still goes to cropping, with an empty path.
	 */
	public void handleActivityResult( int requestCode, int resultCode, Intent data){
		if ( resultCode == Activity.RESULT_OK ) {
			switch ( requestCode ) {
				case REQUEST_CODE_CAMERA:
					this.pickImageFromCrop(mImagePathForCamera);
					break;
				case REQUEST_CODE_LOCAL:
					String imagePath = "";
					if ( data != null ) {
						Uri selectedImage = data.getData();
						if ( selectedImage != null ) {
							imagePath = this.getPathByUri( mActivity , selectedImage );
						}
					}
                    this.pickImageFromCrop(imagePath);
					break;
				case REQUEST_CODE_CROP:
					// The cropped image is always read from mImagePathForCrop, not from the result
					// Intent.
					if(mAutoUpload){
						this.uploadImage(mImagePathForCrop, mlistener);
					} else {
						YwHaiWaiParams ret = new YwHaiWaiParams();
						ret.add("path", mImagePathForCrop);
						if(mlistener != null) mlistener.onCallback(1, "",ret);
					}
					break;
			}
		}
		else if (resultCode == Activity.RESULT_CANCELED) {
			switch ( requestCode ) {
				case REQUEST_CODE_CAMERA:
					this.onUserCancel();
					break;
				case REQUEST_CODE_LOCAL:
					this.onUserCancel();
					break;
				case REQUEST_CODE_CROP:
					this.onUserCancel();
					break;
			}
		}
	}

	/**
	 * A cancel at any of the three steps reaches the listener as code 3 with an empty params
	 * object.
	 */
	private void onUserCancel () {
		YwHaiWaiParams result = new YwHaiWaiParams();
		if(mlistener!=null) {
			mlistener.onCallback(3, BaseLanguageUtils.getValue("\u7528\u6236\u53d6\u6d88"), result);
		}
	}
	
	/**
	 * Posts the file as the multipart field input_upload_file, with the game id and the logged-in
	 * user's token as query parameters; LoginManager must have a user. The response handler reads
	 * mlistener when it runs, so a later call that replaces the listener receives this result.
	 */
	public void uploadImage(String imagePath, YwHaiWaiListener listener){
		mlistener = listener;
		final YwHaiWaiParams ret = new YwHaiWaiParams();
    	File file = new File(imagePath);
		
		String url = YwSyNetConfig.mMobileSite + "sdk/game/upload_img";
		
    	RequestParams params = new RequestParams();
    	params.addQueryStringParameter("game_id", YwSyBase.mGameId);
    	params.addQueryStringParameter("file_key", "input_upload_file");
    	params.addQueryStringParameter("name", "1");
    	params.addQueryStringParameter("oauth_token", LoginManager.getInstance().getUser().oauthToken);
    	params.addQueryStringParameter("public", "yes");
    	params.addBodyParameter("input_upload_file", file);
    	HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url,params, new RequestCallBack<String>() {
		    @Override
		    public void onSuccess(ResponseInfo<String> responseInfo) {
		    	String result = responseInfo.result;
		    	try {
					JSONObject rltobj = new JSONObject(result);
			    	// Success needs code "1" and a non-empty content string, which is itself JSON
			    	// holding user_img_id and url. Any other code, a missing key or bad JSON gives
			    	// code 2 with the raw response.
			    	if("1".equals(rltobj.getString("code")) && !"".equals(rltobj.getString("content"))){
			    		String content = rltobj.getString("content");
			    		JSONObject rltobj1 = new JSONObject(content);
			    		String imageId = rltobj1.getString("user_img_id");
			    		String url = rltobj1.getString("url");
			    		ret.add("imageId", imageId);
			    		ret.add("url", url);
						if(mlistener != null) mlistener.onCallback(1, result, ret);
			    	} else {
						if(mlistener != null) mlistener.onCallback(2, result, ret);
			    	}
				} catch (JSONException e) {
					if(mlistener != null) mlistener.onCallback(2, result, ret);
				}
		    }
		    @Override
		    public void onFailure(HttpException error, String msg) {
				if(mlistener != null) mlistener.onCallback(2, msg, ret);
		    }
		});
	}
	
	/**
	 * Downloads the attachment on a new thread and decodes it with BitmapFactory. The listener
	 * runs on that thread, so UI updates must be posted by the caller. Any exception, including a
	 * connect timeout after 6000 ms, gives code 2 with an empty params object.
	 */
	public void getImage(Activity activity , final String id , final YwHaiWaiListener listener){
		new Thread() {
            public void run() {
            	final YwHaiWaiParams ret = new YwHaiWaiParams();
        		String url = YwSyNetConfig.mMobileSite + "help/question/view_question_attachment?&id="+id;
        		try {
        			URL myurl = new URL(url);
        			HttpURLConnection conn= (HttpURLConnection) myurl.openConnection();
        			conn.setConnectTimeout(6000);//设置超时时间
        			conn.setDoInput(true);
        			conn.setUseCaches(false);//不缓存
        			conn.connect();
        			InputStream is = conn.getInputStream();
        			Bitmap bmp = BitmapFactory.decodeStream(is);
        			is.close();
        			ret.addObj("imageData", bmp);
					if(listener != null) listener.onCallback(1, BaseLanguageUtils.getValue("\u6210\u529f"), ret);
        		}catch(Exception e){
					if(listener != null) listener.onCallback(2, BaseLanguageUtils.getValue("\u5931\u8d25"), ret);
        		}
            }
		}.start();
	}
	
	/**
	 * Decodes the image and re-encodes it as PNG, where the quality argument has no effect, then
	 * as Base64 with DEFAULT flags, which add line breaks to the text.
	 */
	private String encodeBase64File(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] encode = Base64.encode(baos.toByteArray(),Base64.DEFAULT);
        return new String(encode);
    }
	
    /**
     * Writes the decoded bytes to savePath, replacing any existing file. Decode or write errors
     * are only logged, so the caller gets no failure signal.
     */
    public static void decoderBase64File(String base64Code, String savePath) {
        try{
        	byte[] buffer = Base64.decode(base64Code,Base64.DEFAULT);
            FileOutputStream out = new FileOutputStream(savePath);
            out.write(buffer);
            out.close();
        }catch(Exception e){
        	YwSyLog.i("decoderBase64File : " + e.toString());
        }
    }
	
    /**
     * Reads the path from the media DATA column of the first row. When there is no row, the value
     * is null or the file does not exist, the Uri's own path is used.
     */
    private String getPathByUri(Activity activity , Uri selectedImage) {
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        Cursor cursor = activity.getContentResolver().query( selectedImage , filePathColumn , null , null , null );
        String picturePath = "";
        if ( cursor != null ) {
        	if ( cursor.moveToFirst() ) {
	            int columnIndex = cursor.getColumnIndex( filePathColumn[ 0 ] );
	            picturePath = cursor.getString( columnIndex );
        	}
        	cursor.close();
        }
        if ( ( picturePath == null ) || ( !new File( picturePath ).exists() ) ) {
            picturePath = selectedImage.getPath();
        }
        return picturePath;
    }
    
	/**
	 * True only for MEDIA_MOUNTED; a read-only mount reports a different state and counts as no
	 * card.
	 */
	public static boolean hasSDCard () {
		return Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED );
	}
	
	public static class CropOption {
		public boolean crop = true;
		public int	aspectX	= 1;
		public int	aspectY	= 1;
		public int	outputX	= 0;
		public int	outputY	= 0;
	}
}
