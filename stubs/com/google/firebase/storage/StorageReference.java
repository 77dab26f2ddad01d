// Stand-in for Firebase Storage's StorageReference: a path below the local storage folder.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class StorageReference {
  private final File root;
  private final String path;

  StorageReference(File root, String path) {
    this.root = root;
    this.path = path;
  }

  public StorageReference child(String pathString) {
    String child = pathString.replaceAll("^/+|/+$", "");
    return new StorageReference(root, path.isEmpty() ? child : path + "/" + child);
  }

  public String getPath() {
    return "/" + path;
  }

  /** Fails when the object does not exist or is larger than maxDownloadSizeBytes. */
  public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
    File file = new File(root, path);
    if (!file.isFile()) {
      // Fails with an IOException here; Firebase Storage fails with a StorageException.
      return Tasks.forException(new IOException("Object does not exist at location: " + getPath()));
    }
    if (file.length() > maxDownloadSizeBytes) {
      return Tasks.forException(new IOException("The maximum allowed buffer size was exceeded."));
    }
    try {
      return Tasks.forResult(Files.readAllBytes(file.toPath()));
    } catch (IOException e) {
      return Tasks.forException(e);
    }
  }

  /** Writes the bytes to the object's file, replacing what was there. */
  public UploadTask putBytes(byte[] bytes) {
    File file = new File(root, path);
    try {
      file.getParentFile().mkdirs();
      Files.write(file.toPath(), bytes);
      return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot()));
    } catch (IOException e) {
      return new UploadTask(Tasks.forException(e));
    }
  }

  /** A file: address of the stored object; fails when it does not exist. */
  public Task<Uri> getDownloadUrl() {
    File file = new File(root, path);
    if (!file.isFile()) {
      return Tasks.forException(new IOException("Object does not exist at location: " + getPath()));
    }
    return Tasks.forResult(Uri.fromFile(file));
  }
}
