// Stand-in for Firebase Storage's UploadTask: an upload into the local storage folder, already finished.
package com.google.firebase.storage;

import android.app.Activity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {
  /** What an upload reports. */
  public static class TaskSnapshot {
  }

  private final Task<TaskSnapshot> task;

  UploadTask(Task<TaskSnapshot> task) {
    this.task = task;
  }

  @Override public UploadTask addOnFailureListener(OnFailureListener l) { task.addOnFailureListener(l); return this; }
  @Override public UploadTask addOnFailureListener(Activity a, OnFailureListener l) { task.addOnFailureListener(a, l); return this; }
  @Override public UploadTask addOnFailureListener(Executor e, OnFailureListener l) { task.addOnFailureListener(e, l); return this; }
  @Override public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> l) { task.addOnSuccessListener(l); return this; }
  @Override public UploadTask addOnSuccessListener(Activity a, OnSuccessListener<? super TaskSnapshot> l) { task.addOnSuccessListener(a, l); return this; }
  @Override public UploadTask addOnSuccessListener(Executor e, OnSuccessListener<? super TaskSnapshot> l) { task.addOnSuccessListener(e, l); return this; }
  @Override public Exception getException() { return task.getException(); }
  @Override public TaskSnapshot getResult() { return task.getResult(); }
  @Override public <X extends Throwable> TaskSnapshot getResult(Class<X> c) throws X { return task.getResult(c); }
  @Override public boolean isCanceled() { return task.isCanceled(); }
  @Override public boolean isComplete() { return task.isComplete(); }
  @Override public boolean isSuccessful() { return task.isSuccessful(); }
}
