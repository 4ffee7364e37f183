package com.dranotia.skitracker.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.myskilife.activities.PhotoDetailActivity;
import com.dranotia.skitracker.myskilife.stats.PhotoImporter;

import app.store.Photo;
import storage.SkiDatabase;

import java.io.File;
import java.util.List;

/** Horizontal gallery of the photos saved in the app's pictures folder (profile screen). */
public class PhotoGalleryAdapter extends RecyclerView.Adapter<PhotoGalleryAdapter.PhotoViewHolder> {

    private Context context;
    private List photoFiles;

    public PhotoGalleryAdapter(Context context, List photoFiles) {
        this.context = context;
        this.photoFiles = photoFiles;
    }

    @Override
    public int getItemCount() {
        return photoFiles.size();
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_row_profile_photo, parent, false);
        return new PhotoViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        File file = (File) photoFiles.get(position);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        holder.photoView.setImageBitmap(bitmap);
        holder.photoView.setOnClickListener(v -> openPhoto(file));
    }

    /** The photo's detail screen, by its id in the photo index (a photo not yet indexed is added first). */
    private void openPhoto(File file) {
        PhotoImporter.importPhoto(context, file, null, null);
        for (Object item : SkiDatabase.getInstance(context).getAllPhotos()) {
            Photo photo = (Photo) item;
            if (photo.getPath().equals(file.getAbsolutePath())) {
                context.startActivity(new Intent(context, PhotoDetailActivity.class)
                        .putExtra("extra_photo_id", photo.getPhotoId()));
                return;
            }
        }
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {

        private ImageView photoView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.list_row_profile_photo_img_view);
        }
    }
}
