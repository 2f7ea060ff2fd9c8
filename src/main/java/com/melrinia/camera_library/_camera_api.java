/*
 * Drives the legacy android.hardware.Camera API for Unity. v_capture_photo opens the requested
 * camera and sets the preview size, antibanding, NV21 format and fps range. It then streams frames
 * into a shared SurfaceTexture through four reusable callback buffers. Each frame is copied into
 * m_bytes, Unity is told to fetch it through V_get_byte_array_texture, and v_get_width and
 * v_get_height report the size. The other setters read, change and write back the camera
 * parameters, so they need v_capture_photo to have opened a camera first. Failures are sent to
 * Unity as v_Post_log_error messages instead of being thrown.
 */
package com.melrinia.camera_library;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.opengl.GLES11Ext;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class _camera_api {
	private static final String TAG = "My  Camera  api";
	Camera             camera        = null;
	Parameters         mParameters   = null;
    /**
     * The preview needs a target before startPreview; this texture serves as that target without
     * any visible view.
     */
    SurfaceTexture     surfaceTexture = new SurfaceTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
	/**
	 * Both sizes stay zero until v_capture_photo reads the preview size.
	 */
	int                prevWidth     = 0;
	int                prevHeight    = 0;
	/**
	 * Holds the latest preview frame and stays null until the first callback arrives.
	 */
	byte[]             m_bytes       = null;

	/**
	 * Reads UnityPlayer.currentActivity through reflection. It returns null if the class or field
	 * cannot be reached, and the callers below then throw when they dereference the result.
	 */
	static Context getUnityContext(){
		try{
			Class<?> classtype = Class.forName("com.unity3d.player.UnityPlayer");
			Field activityField = classtype.getField("currentActivity");
			return (Context) activityField.get(null);
		}catch(ClassNotFoundException e){
			e.printStackTrace();
		}catch(NoSuchFieldException e){
			e.printStackTrace();
		}catch(IllegalAccessException e){
			e.printStackTrace();
		}
		return null;
	}

	public void v_Log_Current_Activity01(){
		ActivityManager mActivityManager = (ActivityManager) getUnityContext().getSystemService(Context.ACTIVITY_SERVICE);
		mActivityManager.getRunningTasks(1);

	}

	public void v_Log_Current_Activity02(){

		Activity mContext = (Activity) getUnityContext();
	}

	public void v_reload(){

		Activity              mContext_0  = (Activity) getUnityContext();
		Context mContext_1	=getUnityContext();

		// The intent targets the current activity's own class, so finishing that activity and
		// starting the intent reopens the same screen.
		Intent intent = new Intent(mContext_0, mContext_0.getClass());
		mContext_0.finish();
		ContextCompat.startActivity(mContext_1, intent, null);

	}

	public void SetAutoExposure(final boolean lock) {
		// Needs an open camera; with camera null this line throws.
		mParameters = camera.getParameters();
		if (mParameters.isAutoExposureLockSupported()) {
			mParameters.setAutoExposureLock(lock);
		}
		camera.setParameters(mParameters);
	}
	public void v_capture_photo(final int camera_id, final String camera_dir, final int MinRes, final int Res, final float m_aspect_ratio) {

		Log.d(TAG, "id camera : " + camera_id);
		findFrontFacingCameraID();
		// Any earlier camera is stopped, detached and released first, because one camera cannot be
		// opened twice.
		if (camera != null) {
			camera.stopPreview();
			camera.setPreviewCallbackWithBuffer(null);
			camera.release();
			camera = null;
		}


		CameraInfo cameraInfo = new CameraInfo();
		Camera.getCameraInfo(camera_id, cameraInfo);
		try {
			// Camera.open throws a RuntimeException when the camera is busy or missing. The catch
			// below then releases the camera, clears it and reports to Unity.
			camera = Camera.open(camera_id);

			if (camera != null) {
				// Each setting has its own try, so one unsupported option does not block the rest.
				// All of them take effect together at setParameters below.
				mParameters = camera.getParameters();

				//choose the preview resolution
				try {
					choose_res(Res, MinRes, m_aspect_ratio);
				} catch (Exception ex) {
					UnityPlayer.UnitySendMessage("my_game_object","v_Post_log_error","Could  not set Param size : " + ex.getMessage());
				}
				try {
					// The 50 Hz setting is preferred over auto, and auto over 60 Hz. If none of
					// them is listed, the device default stays.
					final List<String> supported = mParameters.getSupportedAntibanding();
					if (supported.contains(Camera.Parameters.ANTIBANDING_50HZ)) {
						mParameters.setAntibanding(Camera.Parameters.ANTIBANDING_50HZ);
					} else if (supported.contains(Camera.Parameters.ANTIBANDING_AUTO)) {
						mParameters.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO);
					} else if (supported.contains(Camera.Parameters.ANTIBANDING_60HZ)) {
						mParameters.setAntibanding(Camera.Parameters.ANTIBANDING_60HZ);
					}

					for (int i = 0; i < supported.size(); i++) {
					}
				} catch (Exception ex) {
					UnityPlayer.UnitySendMessage("my_game_object", "v_Post_log_error", "Could  not set Param AntiBanding : " + ex.getMessage());
				}
				try {
					final List<Integer> supportedP = mParameters.getSupportedPreviewFormats();
					// Only NV21 changes the format; a device without NV21 keeps its current
					// preview format.
					for (final Integer string : supportedP) {
						final int    n      = string.intValue( );
						switch (n){
							case ImageFormat.RGB_565:
								break;
							case ImageFormat.YUY2:
								break;
							case ImageFormat.NV16:
								break;
							case ImageFormat.JPEG:
								break;
							case ImageFormat.YUV_420_888:
								break;
							case ImageFormat.Y8:
								break;
							case ImageFormat.YV12:
								break;
							case ImageFormat.NV21:
								mParameters.setPreviewFormat(ImageFormat.NV21);
								break;
						}
					}
				} catch (Exception ex) {
					UnityPlayer.UnitySendMessage("my_game_object", "v_Post_log_error", "Could  not set Param Format : " + ex.getMessage());
				}
				try {
					SetCameraFPS(mParameters);
				} catch (Exception ex) {
					UnityPlayer.UnitySendMessage("my_game_object", "v_Post_log_error", "Could  not set Param fps : " + ex.getMessage());
				}
				try {
					mParameters.getPreviewSize();
					// These values are read from mParameters before setParameters, so they hold
					// the requested size.
					prevWidth = mParameters.getPreviewSize().width;
					prevHeight = mParameters.getPreviewSize().height;
				} catch (Exception ex) {
					UnityPlayer.UnitySendMessage("my_game_object", "v_Post_log_error", "Could  not set Param get_res : " + ex.getMessage());
				}

				camera.setParameters(mParameters);

			}
		} catch (RuntimeException e) {
			if (camera != null) {
				camera.release();
			}
			camera = null;
			UnityPlayer.UnitySendMessage("my_game_object", "v_Post_log_error", "Camera not available : " + e.getMessage());
		}

		try {
			if (camera != null) {
				try {
					camera.setPreviewTexture(surfaceTexture);

					Camera.Size size          = camera.getParameters().getPreviewSize();
					// Gives the bytes per frame. For NV21 at 12 bits per pixel, a 640x480 preview
					// gives 640*480*12/8 = 460800.
					int         bufSize       = size.width * size.height * ImageFormat.getBitsPerPixel(camera.getParameters().getPreviewFormat()) / 8;

					// Four buffers let the camera fill one while another is being handled. When no
					// buffer is queued, the camera drops the frame.
					for (int i = 0; i < 4; i++) {
						byte[] buffer = new byte[bufSize];
						camera.addCallbackBuffer(buffer);
					}
					camera.setPreviewCallbackWithBuffer(new PreviewCallback() {

						@Override
						public void onPreviewFrame(byte[] bytes, Camera camera) {
							// m_bytes is a copy, so the buffer handed back to the queue can take
							// a newer frame while V_get_byte_array_texture returns this one.
							m_bytes = bytes.clone();
							UnityPlayer.UnitySendMessage("my_game_object", "v_call_from_java","GetTex");
							// Returning the buffer keeps four in the queue; without this step,
							// frames would stop after the first four.
							camera.addCallbackBuffer(bytes);
						}
					});
					camera.startPreview();
				} catch (Exception e) {
					UnityPlayer.UnitySendMessage("my_game_object", "v_Post_log_error", "Could  not  set the surface preview texture : " + e.getMessage());

				}

			}
		} catch (Exception e) {
			camera.release();
			UnityPlayer.UnitySendMessage("my_game_object", "v_Post_log_error", "camera problem : " + e.getMessage());
		}



	}

	/**
	 * Requires a non-null camera and leaves the field null afterwards.
	 */
	private void v_release() {
		camera.stopPreview();
		camera.setPreviewCallbackWithBuffer(null);
		camera.release();
		camera = null;
	}
	public void set_light(final int lux) {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			if (parameters.isAutoExposureLockSupported()) {

				// Clamps lux into the supported compensation range. For example, with a range of
				// -12 to 12, a value of 20 becomes 12 and -30 becomes -12.
				int x = parameters.getMinExposureCompensation();
				int y = parameters.getMaxExposureCompensation();
				int alux = (lux < x) ? x : lux;
				int blux = (alux > y) ? y : alux;
				parameters.setExposureCompensation(blux);
				camera.setParameters(parameters);
			}
		}
	}
	// values below 8 select a white balance, the rest a color effect
	void set_white_balance(final int white)
	{
		String curWB;
		Camera.Parameters p = camera.getParameters();
		switch(white)
		{
			case 0:
				curWB = Camera.Parameters.WHITE_BALANCE_AUTO;
				break;
			case 1:
				curWB = Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT;
				break;
			case 2:
				curWB = Camera.Parameters.WHITE_BALANCE_DAYLIGHT;
				break;
			case 3:
				curWB = Camera.Parameters.WHITE_BALANCE_FLUORESCENT;
				break;
			case 4:
				curWB = Camera.Parameters.WHITE_BALANCE_INCANDESCENT;
				break;
			case 5:
				curWB = Camera.Parameters.WHITE_BALANCE_SHADE;
				break;
			case 6:
				curWB = Camera.Parameters.WHITE_BALANCE_SHADE;
				break;
			case 7:
				curWB = Camera.Parameters.WHITE_BALANCE_WARM_FLUORESCENT;
				break;
			case 8:
				curWB = Camera.Parameters.EFFECT_AQUA;
				break;
			case 9:
				curWB = Camera.Parameters.EFFECT_BLACKBOARD;
				break;
			case 10:
				curWB = Camera.Parameters.EFFECT_MONO;
				break;
			case 11:
				curWB = Camera.Parameters.EFFECT_NEGATIVE;
				break;
			case 12:
				curWB = Camera.Parameters.EFFECT_NONE;
				break;
			case 13:
				curWB = Camera.Parameters.EFFECT_POSTERIZE;
				break;
			case 14:
				curWB = Camera.Parameters.EFFECT_BLACKBOARD;
				break;
			case 15:
				curWB = Camera.Parameters.EFFECT_SEPIA;
				break;
			case 16:
				curWB = Camera.Parameters.EFFECT_WHITEBOARD;
				break;
			default:
				curWB = Camera.Parameters.WHITE_BALANCE_AUTO;
				break;
		}
		// Indices below 8 go to setWhiteBalance and the rest to setColorEffect. Negative values
		// reach the default case and become auto white balance.
		if(white<8) {
			p.setWhiteBalance(curWB);
		}else{
			p.setColorEffect(curWB);
		}
		camera.setParameters(p);
	}
	// picks a preview size between the MinRes and Res indices, no larger than 1280x720,
	// with the widest aspect ratio not above m_aspect_ratio
	private void choose_res(final int Res, final int MinRes, final float m_aspect_ratio) {
		List<Size> list  = mParameters.getSupportedPreviewSizes();
		Size       temp2 = null;
		int        i     = 0;
		// MinRes and Res are clamped to valid indices. For example, with 10 sizes, MinRes 3 and
		// Res 20 give minin 3 and maxs 9.
		int        mins  = Math.min(list.size() - 1, MinRes);
		int        minin = Math.max(0, mins);
		int        maxs  = Math.max(0, Math.min(list.size() - 1, Res));
		// Comparing the first two areas tells whether the list runs from smallest to largest; this
		// step needs at least two entries.
		if (list.get(0).width * list.get(0).height < list.get(1).width * list.get(1).height) {
			int lowest = minin;
			// In a list that rises from smallest to largest, an index counted from the large end
			// maps to size-1-k. The window is mirrored and scanned from the top down.
			minin = list.size() - 1 - minin;
			//we need to get the new max and min
			i = list.size() - 1;
			while (i >= 0) {
				temp2 = list.get(i);
				if (i >= list.size() - 1 - maxs && i <= list.size() - 1 - lowest ) {

					int m_area = 1280*720;
					if (m_area < list.get(i).width * list.get(i).height) {//not safe
						// Each size larger than 1280x720 widens maxs by one, so the window reaches
						// one more entry past its far end.
						maxs = maxs +1;

					} else {
						float m_aspectTemp = (float)list.get(i).width / (float)list.get(i).height;
 						if (m_aspect_ratio >= m_aspectTemp ) {
							float cur_aspect_ratio=(float)list.get(minin).width / (float)list.get(minin).height;
							// A candidate replaces minin if its ratio is at least the current one,
							// or if the current ratio is above the target. For example, with a
							// target of 1.8 and a current ratio of 1.33, a 1.78 size is taken, and
							// a later 1.33 size does not replace it.
							if ((m_aspectTemp >= cur_aspect_ratio) || (cur_aspect_ratio >= m_aspect_ratio)){//calc the new possiable aspect ratio
								minin = i;
							}
						}
					}
				}
				i--;
			}
		} else {
			i = minin;
			for (; i < list.size(); i++) {
				temp2 = list.get(i);
				// minin only ever moves to the current i, so the i >= minin test holds and maxs
				// alone bounds the window.
				if (i >= minin && i <= maxs) { //using the new i!
					int m_area = 1280*720;
					if (m_area < list.get(i).width * list.get(i).height) {//not safe
						maxs = maxs +1;

					} else {//within range
						float m_aspectTemp = (float)list.get(i).width / (float)list.get(i).height;

						if (m_aspect_ratio >= m_aspectTemp) {
							float cur_aspect_ratio=(float)list.get(minin).width / (float)list.get(minin).height;
							if ((m_aspectTemp >= cur_aspect_ratio) || (cur_aspect_ratio >= m_aspect_ratio)){//calc the new possiable aspect ratio
								minin = i;
							}
						}
					}
				}
			}
		}
		// If no size qualifies, the clamped MinRes index is used, mirrored when the list rises
		// from smallest to largest.
		temp2 = list.get(minin);
		mParameters.setPreviewSize(temp2.width, temp2.height);

	}

	/**
	 * Returns the index of the first front-facing camera, or -1 when there is none.
	 */
	private int findFrontFacingCameraID() {
		int cameraId = -1;
		// Search for the front facing camera
		int numberOfCameras = Camera.getNumberOfCameras();
		for(int i = 0; i < numberOfCameras; i++){
			CameraInfo info = new CameraInfo();
			Camera.getCameraInfo(i, info);
			if(info.facing == CameraInfo.CAMERA_FACING_FRONT){
				cameraId = i;
				break;
			}
		}
		return cameraId;
	}

	/**
	 * Values outside 0 to 8 leave the effect unchanged, but the parameters are still written back.
	 */
	public void v_set_effect(final int cameraeffect) {
		Camera.Parameters parameters = camera.getParameters();
		if(cameraeffect == 0){
			parameters.setColorEffect(parameters.EFFECT_AQUA);
		}
		if(cameraeffect == 1){
			parameters.setColorEffect(parameters.EFFECT_BLACKBOARD);
		}
		if(cameraeffect == 2){
			parameters.setColorEffect(parameters.EFFECT_MONO);
		}
		if(cameraeffect == 3){
			parameters.setColorEffect(parameters.EFFECT_NONE);
		}
		if(cameraeffect == 4){
			parameters.setColorEffect(parameters.EFFECT_AQUA);
		}
		if(cameraeffect == 5){
			parameters.setColorEffect(parameters.EFFECT_SEPIA);
		}
		if(cameraeffect == 6){
			parameters.setColorEffect(parameters.EFFECT_SOLARIZE);
		}
		if(cameraeffect == 7){
			parameters.setColorEffect(parameters.EFFECT_WHITEBOARD);
		}
		if(cameraeffect == 8){
			parameters.setColorEffect(parameters.EFFECT_POSTERIZE);
		}
		camera.setParameters(parameters);
	}

	/**
	 * Throws if no camera is open, unlike v_stop_camera, which checks for null.
	 */
	public void v_start_camera() {
		camera.startPreview();
	}

	public void v_stop_camera() {
		if (camera != null) {
			camera.stopPreview();
		}
	}

	public int v_get_width()
	{
		return prevWidth;
	}
	public int v_get_height(){
		return prevHeight;
	}

	/**
	 * Each call returns the most recent copied frame in the preview format chosen above, or null
	 * before any frame.
	 */
	public byte[] V_get_byte_array_texture(){
		return m_bytes;
	}

	private void SetCameraFPS(Camera.Parameters cameraParamters) {

		if(cameraParamters == null){
			return;
		}
		// s collects each range as "min-max_" in thousandths of a frame per second, such as
		// "15000-30000_". It is sent to Unity as sum_fps.
		String s = "";

		int max_fps = 0;
		int min_fps = 0;
		int[] match_fps_range_ary = null;
		List<int[]> fps_list = cameraParamters.getSupportedPreviewFpsRange();

		// With no ranges listed, min and max stay 0 and are still passed to setPreviewFpsRange.
		if(fps_list != null && fps_list.size() > 0)
		{


			for (int i = 0; i < fps_list.size(); i++) {
				int[] fps_range_ary = fps_list.get(i);
				if (fps_range_ary == null || fps_range_ary.length <= 0) {
					continue;
				}

				if (1 < fps_range_ary.length) {
					min_fps = fps_range_ary[Camera.Parameters.PREVIEW_FPS_MIN_INDEX];
					max_fps = fps_range_ary[Camera.Parameters.PREVIEW_FPS_MAX_INDEX];
					s = s + min_fps + "-" + max_fps + "_";

					Log.i(TAG, "Camera index:" + i + " support min fps:" + min_fps);
					Log.i(TAG, "Camera index:" + i + " support max fps:" + max_fps);
					if (null == match_fps_range_ary && 30 * 1000 <= max_fps) {

						match_fps_range_ary = fps_range_ary;
					}

				}

			}
		}
		// the last listed range is used
		cameraParamters.setPreviewFpsRange(min_fps, max_fps);
		UnityPlayer.UnitySendMessage("my_game_object", "sum_fps", s);
	}
	public void v_TakePicture(){
		// Only the JPEG callback, the third argument, is set, and it receives the encoded bytes.
		// The camera stops the preview after taking the picture, and v_start_camera restarts it.
		camera.takePicture(null, null, new PictureCallback()
		{
						   @Override
		public void onPictureTaken(byte[] data, Camera camera)
		{
			File				   picfile		  = new File("storage/emulated/" + 0 + "/");
			if (!picfile.exists() && !picfile.mkdirs()) {
				picfile.mkdirs();
			}
			// The name has one-second precision, so two shots within the same second share a name
			// and the second one overwrites the first.
			String				   strTimeStamp	= new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			String mImageName      = "ServiceClickedPic__" + strTimeStamp + ".jpg";
			String picName				  = picfile.getPath() + File.separator + mImageName;
			File pictureFile			  = new File(picName);
			try
			{
				// Try-with-resources closes the stream even if write fails; that error is sent to
				// Unity.
				try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
					fos.write(data);
				}

			}
			catch (Exception error)
			{

				UnityPlayer.UnitySendMessage("my_game_object", "v_Post_log_error",  "Image could not be saved : " + error.getMessage());
			}
		}});

	}

}
