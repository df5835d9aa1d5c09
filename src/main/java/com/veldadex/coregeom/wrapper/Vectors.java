/*
 * Presents a string vector reached through a long handle as a java.util List. AbstractList builds
 * iteration, contains, indexOf and similar methods on top of get, set, add, remove and size. Each
 * of those forwards to a private do-method, which calls coregeomJNI with the handle. Ownership
 * follows the other wrappers: delete frees only an owned handle and then zeroes it.
 */
package com.veldadex.coregeom.wrapper;

import java.util.AbstractList;
import java.util.RandomAccess;

public class Vectors extends AbstractList<String> implements RandomAccess {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public Vectors(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(Vectors obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static long swigRelease(Vectors obj) {
    if (obj != null) {
      if (!obj.swigCMemOwn)
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      long ptr = obj.swigCPtr;
      obj.swigCMemOwn = false;
      obj.delete();
      return ptr;
    } else {
      return 0;
    }
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        coregeomJNI.delete_Vectors(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void finalize() {
    delete();
  }

  public Vectors(String[] initialElements) {
    this();
    // Capacity is requested once for the whole array, and the elements are then appended one by
    // one in array order. A null array throws NullPointerException at .length.
    doReserve(initialElements.length);

    for (String element : initialElements) {
      doAdd(element);
    }
  }

  public Vectors(Iterable<String> initialElements) {
    // An Iterable has no known size, so no capacity is reserved, and the elements are appended in
    // iteration order.
    this();
    for (String element : initialElements) {
      doAdd(element);
    }
  }

  public String get(int index) {
    return doGet(index);
  }

  public String set(int index, String e) {
    return doSet(index, e);
  }

  public boolean add(String e) {
    // Every structural change bumps modCount, so that AbstractList's iterators throw
    // ConcurrentModificationException when the list changes under them. set leaves modCount alone
    // because it does not change the size.
    modCount++;
    doAdd(e);
    return true;
  }

  public void add(int index, String e) {
    modCount++;
    doAdd(index, e);
  }

  public String remove(int index) {
    modCount++;
    return doRemove(index);
  }

  public void removeRange(int fromIndex, int toIndex) {
    modCount++;
    doRemoveRange(fromIndex, toIndex);
  }

  public int size() {
    return doSize();
  }

  public Vectors() {
    this(coregeomJNI.new_Vectors__SWIG_0(), true);
  }

  public Vectors(Vectors other) {
    // Makes a new owned handle from other's handle. getCPtr passes 0 when other is null.
    this(coregeomJNI.new_Vectors__SWIG_1(Vectors.getCPtr(other), other), true);
  }

  public int capacity() {
    return doCapacity();
  }

  public void reserve(int n) {
    doReserve(n);
  }

  public boolean isEmpty() {
    // This method and clear call coregeomJNI directly instead of using AbstractList's defaults,
    // which go through size and removeRange.
    return coregeomJNI.Vectors_isEmpty(swigCPtr, this);
  }

  public void clear() {
    coregeomJNI.Vectors_clear(swigCPtr, this);
  }

  public Vectors(int n, String value) {
    this(coregeomJNI.new_Vectors__SWIG_2(n, value), true);
  }

  private void doAdd(String e) {
    coregeomJNI.Vectors_doAdd__SWIG_0(swigCPtr, this, e);
  }

  private void doAdd(int index, String e) {
    coregeomJNI.Vectors_doAdd__SWIG_1(swigCPtr, this, index, e);
  }

  private String doRemove(int index) {
    return coregeomJNI.Vectors_doRemove(swigCPtr, this, index);
  }

  private String doGet(int index) {
    return coregeomJNI.Vectors_doGet(swigCPtr, this, index);
  }

  private String doSet(int index, String e) {
    return coregeomJNI.Vectors_doSet(swigCPtr, this, index, e);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    coregeomJNI.Vectors_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

  private int doSize() {
    return coregeomJNI.Vectors_doSize(swigCPtr, this);
  }

  private int doCapacity() {
    return coregeomJNI.Vectors_doCapacity(swigCPtr, this);
  }

  private void doReserve(int n) {
    coregeomJNI.Vectors_doReserve(swigCPtr, this, n);
  }

}
