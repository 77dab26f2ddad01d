// Stand-in for Cloud Firestore's FieldValue: only arrayUnion.
package com.google.firebase.firestore;

import java.util.Arrays;
import java.util.List;

public class FieldValue {
  final List<Object> unionElements;

  private FieldValue(List<Object> unionElements) {
    this.unionElements = unionElements;
  }

  public static FieldValue arrayUnion(Object... elements) {
    return new FieldValue(Arrays.asList(elements));
  }
}
