package biz.smartengines.smartid.swig;

/**
 * Java handle over a native StringField; swigCPtr is the native address, swigCMemOwn says whether this
 * wrapper owns it. Only handed between the collections that hold it.
 */
public class StringField {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public StringField(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(StringField obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
