/*
 * Wraps a native field state whose only exposed property is a terminal flag, read and written by
 * address through jniSmartIdEngineJNI. Both public constructors own the native object and free it
 * in delete().
 */
package biz.smartengines.smartid.swig;

public class IntegratedFieldState {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  public IntegratedFieldState(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(IntegratedFieldState obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        jniSmartIdEngineJNI.delete_IntegratedFieldState(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public IntegratedFieldState() {
    // The no-argument form calls native overload SWIG_1 and the boolean form calls SWIG_0, so the
    // suffixes do not follow declaration order.
    this(jniSmartIdEngineJNI.new_IntegratedFieldState__SWIG_1(), true);
  }

  public IntegratedFieldState(boolean is_terminal) {
    this(jniSmartIdEngineJNI.new_IntegratedFieldState__SWIG_0(is_terminal), true);
  }

  public boolean IsTerminal() {
    return jniSmartIdEngineJNI.IntegratedFieldState_IsTerminal(swigCPtr, this);
  }

  public void SetIsTerminal(boolean is_terminal) {
    jniSmartIdEngineJNI.IntegratedFieldState_SetIsTerminal(swigCPtr, this, is_terminal);
  }

}
