/*
 * Downloads images by URL and keeps a copy on disk so later requests skip the network. The
 * getDrawableWithImageMetaSync overloads first call getDrawablePreferenceByKey. It reads an
 * ImageMeta stored as JSON under the image id in a private SharedPreferences file, drops expired
 * entries or entries whose file is gone, and otherwise decodes the saved file at reduced size
 * through decodeFile. On a miss the image is fetched with bitmapFromUrl and written as a PNG under
 * the images_cache folder; the ImageMeta overload also records the metadata. The async overloads
 * run the same sync call in an AsyncTask and hand the Drawable, or null on any failure, to an
 * ImageLoaderCallback.
 */
package com.bridavik.mobi.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.bridavik.mobi.entity.AppRecommend;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageLoader{

    private static final String TAG = "ImageLoader";
    /**
     * Suffix of the SharedPreferences file name built in getSharedPreference; changing it leaves
     * every stored entry in the old file unread.
     */
    private static final String IMAGE_PRE = "IMAGE_PFE";
    /**
     * Subfolder of the app's external pictures directory where downloaded images are written as
     * the id followed by .png.
     */
    private static final String IMAGE_CACHE_FOLDER = "images_cache";

    private static Drawable drawableFromUrl(Context mContext, String url) throws IOException {

        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(url);
        HttpResponse response = httpclient.execute(httpget);
        HttpEntity entity = response.getEntity();
        BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
        InputStream is = bufferedHttpEntity.getContent();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        Bitmap bitmap = BitmapFactory.decodeStream(is, null , options);

        BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(), bitmap);
        return drawable;
    }

    /**
     * The whole response body is read into memory through BufferedHttpEntity before decoding, and
     * RGB_565 stores two bytes per pixel with no alpha. A body that is not a decodable image gives
     * null rather than an exception, which both callers turn into an IOException.
     */
    private static Bitmap bitmapFromUrl(Context mContext, String url) throws IOException {

        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(url);
        HttpResponse response = httpclient.execute(httpget);
        HttpEntity entity = response.getEntity();
        BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
        InputStream is = bufferedHttpEntity.getContent();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        Bitmap bitmap = BitmapFactory.decodeStream(is, null , options);

        return bitmap;
    }

    /**
     * Does network and file I/O on the calling thread; the async overloads call it from a
     * background thread. A cache hit returns the downsampled file, while a miss returns the full
     * downloaded bitmap after saving the PNG and a JSON entry keyed by imgMeta.id. The stored time
     * and save type are the ones already in imgMeta, so the expiry count starts from when imgMeta
     * was built.
     */
    public static Drawable getDrawableWithImageMetaSync(Context mContext, ImageMeta imgMeta) throws IOException, JSONException {
        Drawable result = getDrawablePreferenceByKey(mContext, imgMeta.id);

        if(result == null) {
            Log.e(TAG, "<===== get icon from preference fail -> get online ====>");
            // not found need to get online and save drawbale to preference
            Bitmap b = bitmapFromUrl(mContext, imgMeta.url);
            if (b == null) throw new IOException("not an image: " + imgMeta.url);
            // save to file
            File f =  new File(getCacheImageStorageDir(mContext, IMAGE_CACHE_FOLDER) , imgMeta.id + ".png");
            // The path is set before saving so the JSON written below points at this file, which
            // getDrawablePreferenceByKey opens on later calls.
            imgMeta.setPath(f.getAbsolutePath());
            OutputStream outStream = new FileOutputStream(f);
            b.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();
            outStream.close();
            Log.d(TAG, "Done save image to : " + imgMeta.getPath());

            SharedPreferences sharedPreferences = getSharedPreference(mContext);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(imgMeta.id, imgMeta.getJsonObject().toString());
            // commit writes synchronously, so the entry is stored before this method returns.
            editor.commit();
            Log.d(TAG, "Done save to preference key = " + imgMeta.id + " value = " + imgMeta.getJsonObject().toString());
            result = new BitmapDrawable(mContext.getResources(), b);
            Log.e(TAG, "done save ImageMeta");

        } else {
            Log.d(TAG, "get icon from preference done ");
        }

        return result;

    }

    /**
     * Same flow as the ImageMeta overload, but no preference entry is written here. The lookup at
     * the top therefore hits only when an entry under this id already exists, such as one saved by
     * the ImageMeta overload.
     */
    public static Drawable getDrawableWithImageMetaSync(Context mContext, AppRecommend imgMeta) throws IOException, JSONException {
        Drawable result = getDrawablePreferenceByKey(mContext, imgMeta.getId());

        if(result == null) {
            Log.e(TAG, "<===== get icon from preference fail -> get online ====>");
            // not found need to get online
            Bitmap b = bitmapFromUrl(mContext, imgMeta.getImgUrl());
            if (b == null) throw new IOException("not an image: " + imgMeta.getImgUrl());
            // save to file
            File f =  new File(getCacheImageStorageDir(mContext, IMAGE_CACHE_FOLDER) , imgMeta.getId() + ".png");
            imgMeta.setPath(f.getAbsolutePath());
            OutputStream outStream = new FileOutputStream(f);
            b.compress(Bitmap.CompressFormat.PNG, 70, outStream);
            outStream.flush();
            outStream.close();
            Log.d(TAG, "Done save image to : " + imgMeta.getPath());

            result = new BitmapDrawable(mContext.getResources(), b);
            Log.e(TAG, "done save ImageMeta");

        } else {
            Log.d(TAG, "get icon from preference done ");
        }

        return result;

    }

    /**
     * Returns at once; the callback runs later, after the background load, and may receive null.
     */
    public static void getDrawableWithImageMetaAsync(Context context, ImageMeta img, ImageLoaderCallback callback) {
        new LoadImageAsync(context, img, callback).execute();
    }

    public static void getDrawableWithImageMetaAsync(Context context, AppRecommend img, ImageLoaderCallback callback) {
        new LoadImageApprecommendAsync(context, img, callback).execute();
    }

    /**
     * Receives the loaded Drawable, or null when loading failed for any reason.
     */
    public interface ImageLoaderCallback{
        void onDone(Drawable result);
    }

    /**
     * Returns null on a miss, on unreadable JSON, on expiry or when the file is gone. The last two
     * cases also remove the preference entry, so the next sync call downloads the image again.
     */
    private static Drawable getDrawablePreferenceByKey(Context mContext, String key) {
        BitmapDrawable result = null;

        SharedPreferences sharedPreferences = getSharedPreference(mContext);

        String s = sharedPreferences.getString(key, null);
        if(s != null) {
            try {
                ImageMeta imgM = ImageMeta.imageMetaFromJsonPref(new JSONObject(s));
                Date today = Calendar.getInstance().getTime();
                Date cacheDat = imgM.getTime();
                // Only LIMITED entries expire, once the whole calendar days since the saved time
                // reach cacheInterval. An entry saved 7 days ago with an interval of 7 gives 7 >=
                // 7 and expires, and an interval of 0 expires on the first lookup.
                if(imgM.getSaveType() == ImageMeta.LIMITED && (daysBetween(cacheDat, today) >= imgM.getCacheInterval())) {
                    Log.i(TAG, "File exprite need to be delete");
                    deleteAImageMetaFromPreference(sharedPreferences, imgM);
                    File file = new File(imgM.getPath());
                    if(file.exists()) {
                        file.delete();
                    }
                } else {
                    File file = new File(imgM.getPath());
                    if(!file.exists()) {
                        deleteAImageMetaFromPreference(sharedPreferences, imgM);
                        Log.e(TAG, "file not found or may be deleted so need deleted from preference");
                    } else {
                        // Cache hits are downsampled, so they can be smaller than the bitmap
                        // returned right after a download.
                        Bitmap b = decodeFile(file);
                        result = new BitmapDrawable(mContext.getResources(), b);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;

    }

    /**
     * Decodes twice: first only the bounds, then the pixels with a power-of-two inSampleSize. An
     * IOException is swallowed and gives null.
     */
    private  static Bitmap decodeFile(File f){
        Bitmap b = null;

        //Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;

        FileInputStream fis;
        try {
            fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();

            //The new size we want to scale to
            final int REQUIRED_SIZE=256;

            //Find the correct scale value. It should be the power of 2.
            int scale=1;
            // Doubles scale while both sides would still be at least 256 after another halving.
            // For 1024x768, scale 1 passes (512, 384), then with scale 2 the height check 768/2/2
            // = 192 fails, so the image decodes at 512x384. Anything under 512 on either side
            // keeps scale 1.
            while(o.outWidth/scale/2>=REQUIRED_SIZE && o.outHeight/scale/2>=REQUIRED_SIZE)
                scale*=2;

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize=scale;
            fis = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();
        } catch (IOException e) {
        }

        return b;
    }

    private static void deleteAImageMetaFromPreference(SharedPreferences preferences, ImageMeta im) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(im.getId());
        editor.commit();
    }

    /**
     * Public helper that also creates the folder. mkdirs returns false when the folder already
     * exists, so the error is logged on every call after the first as well as on a real failure.
     */
    public static String getCacheImageStorageDir(Context context, String albumName) {
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), albumName);
        if (!file.mkdirs()) {
            Log.e(TAG, "Directory not created");
        }
        return file.getAbsolutePath();
    }

    private static SharedPreferences getSharedPreference(Context mContext) {
        // The name uses the numeric label resource id, not the label text; mode 0 keeps the file
        // private to the app.
        return mContext.getSharedPreferences(mContext.getApplicationInfo().labelRes + "_" + IMAGE_PRE, 0);
    }

    /**
     * Both dates are read into Calendars in the default time zone, so the count follows local
     * calendar days.
     */
    public static int daysBetween(Date start, Date end){
        Calendar c1 = Calendar.getInstance();
        c1.setTime(start);
        Calendar sDate = (Calendar) c1.clone();
        c1.setTime(end);
        Calendar eDate = (Calendar) c1.clone();

        return daysBetweenByCalendar(sDate, eDate);
    }

    /**
     * Counts day boundaries by stepping a copy of startDate forward one day at a time, stopping
     * when it reaches endDate's day or passes endDate; it returns 0 when start is not before end.
     * Day 1 at 23:00 to day 2 at 01:00 gives 1, and day 1 at 10:00 to day 3 at 09:00 or 11:00
     * gives 2. The work grows linearly with the gap.
     */
    public static int daysBetweenByCalendar(Calendar startDate, Calendar endDate)
    {
        Calendar date = (Calendar) startDate.clone();
        int daysBetween = 0;
        while (date.before(endDate))
        {
            int dateDInt = date.get(Calendar.DAY_OF_YEAR);
            int endDInt  = endDate.get(Calendar.DAY_OF_YEAR);
            int dateYInt = date.get(Calendar.YEAR);
            int endYInt  = endDate.get(Calendar.YEAR);
            if(dateDInt == endDInt && dateYInt == endYInt) break;
            date.add(Calendar.DAY_OF_YEAR, 1);
            daysBetween++;
        }
        return daysBetween;
    }

    /**
     * Keeps the Context reference until the task completes.
     */
    private static class LoadImageAsync extends AsyncTask<Void, Void, Drawable> {

        Context context;
        ImageMeta imageMeta;
        ImageLoaderCallback callback;

        public LoadImageAsync(Context context, ImageMeta imageMeta, ImageLoaderCallback callback) {
            this.context = context;
            this.imageMeta = imageMeta;
            this.callback = callback;
        }

        @Override
        protected Drawable doInBackground(Void... voids) {
            Drawable drawable = null;
            try {
                // Any exception, including the IOException for a non-image response, is printed
                // and becomes a null result.
                drawable = getDrawableWithImageMetaSync(context, imageMeta);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return drawable;
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            super.onPostExecute(drawable);
            // Runs after doInBackground on the main thread; the callback must cope with null.
            this.callback.onDone(drawable);
        }
    }
    /**
     * Same as LoadImageAsync but calls the AppRecommend overload, so no metadata entry is saved.
     */
    private static class LoadImageApprecommendAsync extends AsyncTask<Void, Void, Drawable> {

        Context context;
        AppRecommend imageMeta;
        ImageLoaderCallback callback;

        public LoadImageApprecommendAsync(Context context, AppRecommend imageMeta, ImageLoaderCallback callback) {
            this.context = context;
            this.imageMeta = imageMeta;
            this.callback = callback;
        }

        @Override
        protected Drawable doInBackground(Void... voids) {
            Drawable drawable = null;
            try {
                drawable = getDrawableWithImageMetaSync(context, imageMeta);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return drawable;
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            super.onPostExecute(drawable);
            this.callback.onDone(drawable);
        }
    }

}
