// Stand-in for FirebaseUI Storage's FirebaseImageLoader (not served): the Glide loader of a StorageReference, which
// reads the object's bytes from the Firebase Storage stand-in.
package com.firebase.ui.storage.images;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.StorageReference;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class FirebaseImageLoader implements ModelLoader<StorageReference, InputStream> {

  public static class Factory implements ModelLoaderFactory<StorageReference, InputStream> {
    @NonNull
    @Override
    public ModelLoader<StorageReference, InputStream> build(@NonNull MultiModelLoaderFactory factory) {
      return new FirebaseImageLoader();
    }

    @Override
    public void teardown() {
    }
  }

  @Override
  public LoadData<InputStream> buildLoadData(@NonNull StorageReference reference, int width, int height,
      @NonNull Options options) {
    return new LoadData<>(new ObjectKey(reference.getPath()), new Fetcher(reference));
  }

  @Override
  public boolean handles(@NonNull StorageReference reference) {
    return true;
  }

  private static class Fetcher implements DataFetcher<InputStream> {
    private final StorageReference reference;

    Fetcher(StorageReference reference) {
      this.reference = reference;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
      // The task is read at once without being awaited, unlike FirebaseUI, which waits for it. An
      // unfinished task counts as failed.
      Task<byte[]> bytes = reference.getBytes(Long.MAX_VALUE);
      if (bytes.isSuccessful()) {
        callback.onDataReady(new ByteArrayInputStream(bytes.getResult()));
      } else {
        callback.onLoadFailed(bytes.getException());
      }
    }

    @Override
    public void cleanup() {
    }

    @Override
    public void cancel() {
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
      return InputStream.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
      return DataSource.REMOTE;
    }
  }
}
