/*
 * Builds a micro thumbnail for a media path on a background thread. A trailing '@' on the path
 * selects video thumbnailing, and anything else is treated as an image. The PNG bytes and the
 * pixel size are stored in fields, then Unity is sent the width and height as "w,h". Unity then
 * pulls the bytes through v_getThumbArr.
 */
package com.melrinia.camera_library;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;

public class SetThumb extends AsyncTask<String, Void, byte[]> {
    byte[] _aar;
    int _h;
    int _w;

    SetThumb() {
    }

    @Override
    protected byte[] doInBackground(String... args) {
        byte[] bytearray = new byte[0];
       String ss = args[0];
       Log.d("TAG","old Path : "+ss);
       // An empty path throws here, because substring is given index -1.
       String last_char = ss.substring(ss.length() -1);
        Log.d("TAG","Last character : "+ last_char );
       // The last character is dropped whatever it is, so an image path also needs one extra
       // trailing character.
       String nePath =ss.substring(0,ss.length()-1);
        Log.d("TAG","New Path : "+nePath );
        Bitmap bitmap_Thumb ;
        // a trailing '@' marks a video path, anything else is an image
        if( last_char.equals("@")){
            Log.d("TAG"," Video");
            bitmap_Thumb = ThumbnailUtils.createVideoThumbnail(nePath, MediaStore.Video.Thumbnails.MICRO_KIND);
            }else{
            Log.d("TAG"," Image");
            bitmap_Thumb = ThumbnailUtils.createImageThumbnail(nePath, MediaStore.Images.Thumbnails.MICRO_KIND);

        }
        if (bitmap_Thumb != null) {
            _w = bitmap_Thumb.getWidth();
             _h = bitmap_Thumb.getHeight();
             ByteArrayOutputStream stream = new ByteArrayOutputStream();
             // PNG is lossless, so the quality value of 100 has no effect on the output.
             bitmap_Thumb.compress(Bitmap.CompressFormat.PNG, 100, stream);
             bytearray = stream.toByteArray();
             bitmap_Thumb.recycle();
        }
        else {
            // With no thumbnail, the returned array stays empty but a 2x2 size is still sent to
            // Unity.
            _w=2;
            _h=2;
        }
        return bytearray;
    }


    @Override
    protected void onPostExecute(byte[] result) {
        // _aar is set before this message, so v_getThumbArr returns this thumbnail once Unity
        // has the size.
        _aar = result;
        UnityPlayer.UnitySendMessage("my_game_object", "v_get_w_h_thumb", String.valueOf(_w)+","+String.valueOf(_h));
    }

    public byte[] v_getThumbArr(){
        Log.d("thumb","v_getThumbArr");
        return  _aar;

    }
}
