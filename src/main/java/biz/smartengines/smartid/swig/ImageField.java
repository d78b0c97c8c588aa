package biz.smartengines.smartid.swig;

/**
 * Java handle over a native ImageField; swigCPtr is the native address, swigCMemOwn says whether this
 * wrapper owns it. Only handed between the collections that hold it.
 */
public class ImageField {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public ImageField(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ImageField obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
