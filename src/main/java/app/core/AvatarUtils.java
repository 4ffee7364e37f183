package app.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.myskilife.activities.AvatarCropActivity;
import com.dranotia.skitracker.utils.BitmapLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shared avatar image helpers: picking, cropping, sampled decoding and saving
 * the profile avatar file.
 */
public abstract class AvatarUtils {

    /**
     * Builds an intent that opens the avatar cropper for the given image Uri.
     */
    public static Intent createCropIntent(Context context, Uri imageUri) {
        Intent intent = new Intent(context, AvatarCropActivity.class);
        intent.setData(imageUri);
        // Lets the cropper read this Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /** Sample-loads a local image file so it fits the requested size. */
    public static Bitmap decodeSampledFile(String filePath, int maxSize) {
        // A null path or missing file yields null before any decode is attempted.
        if (filePath == null || !new File(filePath).exists()) return null;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // This pass only reads the image size and allocates no pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, bounds);
        // Fresh options, so the real decode is not also bounds-only.
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize =
                calculateSampleSize(bounds.outWidth, bounds.outHeight, maxSize);
        return BitmapLoader.decodeFile(filePath, decodeOptions);
    }

    /** Sample-loads an image Uri so it fits the requested size. */
    public static Bitmap decodeSampledUri(Context context, Uri imageUri, int maxSize) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // This stream is used only for the bounds pass and is closed here. The full decode reopens
        // the Uri, because a consumed stream can't be read again.
        try (InputStream in = context.getContentResolver().openInputStream(imageUri)) {
            // A Uri the resolver can't open is treated as no image.
            if (in == null) return null;
            BitmapFactory.decodeStream(in, null, bounds);
        } catch (IOException | SecurityException e) {
            return null;
        }
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize =
                calculateSampleSize(bounds.outWidth, bounds.outHeight, maxSize);
        return BitmapLoader.decodeUri(context, imageUri, decodeOptions);
    }

    /** Builds the system "pick an image" chooser. */
    public static Intent createPickImageIntent(Context context) {
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        return Intent.createChooser(galleryIntent,
                context.getString(R.string.choose_picture_action));
    }

    /** Picks the largest power-of-two sample size that keeps the decode at/above maxSize. */
    private static int calculateSampleSize(int width, int height, int maxSize) {
        // Example: 4000x3000 with maxSize 1000 gives 4000/2=2000 and 4000/4=1000, both still at
        // least 1000, then 4000/8=500 stops the loop. The result is 4, and the decoded longest
        // side is 1000.
        int largest = Math.max(width, height);
        int sampleSize = 1;
        // maxSize must be greater than zero. If the bounds pass failed, the size is -1 and the
        // loop never runs, giving 1.
        while (largest / (sampleSize * 2) >= maxSize) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /** Saves the avatar to the profile avatar file. */
    public static File saveProfileAvatar(Context context, Bitmap bitmap) {
        // Fixed file name, so every save replaces the previous avatar.
        File outFile = new File(context.getFilesDir(), "profile_avatar.jpg");
        try (FileOutputStream out = new FileOutputStream(outFile)) {
            // Returns null when compress reports failure, even though the stream opened.
            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return written ? outFile : null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
