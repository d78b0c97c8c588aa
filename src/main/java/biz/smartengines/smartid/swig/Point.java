/*
 * Wraps a native point through a raw handle and an ownership flag, with coordinate accessors
 * passing that handle to the JNI layer. The value constructors allocate natively and take
 * ownership, which delete, also run from finalize, releases.
 */
package biz.smartengines.smartid.swig;

public class Point {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public Point(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(Point obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void finalize() {
    delete();
  }

  /**
   * The flag is cleared before the native free, so a later call, such as finalize after an
   * explicit delete, frees nothing; a handle that is not owned is only zeroed.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        jniSmartIdEngineJNI.delete_Point(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public double getX() {
    return jniSmartIdEngineJNI.Point_x_get(swigCPtr, this);
  }

  public double getY() {
    return jniSmartIdEngineJNI.Point_y_get(swigCPtr, this);
  }

  public void setX(double value) {
    jniSmartIdEngineJNI.Point_x_set(swigCPtr, this, value);
  }

  public void setY(double value) {
    jniSmartIdEngineJNI.Point_y_set(swigCPtr, this, value);
  }

  public Point(double x, double y) {
    this(jniSmartIdEngineJNI.new_Point__SWIG_1(x, y), true);
  }

  public Point() {
    this(jniSmartIdEngineJNI.new_Point__SWIG_0(), true);
  }

  public Point(Point rhs2) {
    this(jniSmartIdEngineJNI.new_Point__SWIG_2(getCPtr(rhs2), rhs2), true);
  }

}
