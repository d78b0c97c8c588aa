/*
 * Stand-in for the native Smart IDReader engine (the JNI library behind biz.smartengines.smartid.swig,
 * jniSmartIdEngineJNI): the vendor's native library can't be had here. This keeps the engine's
 * objects (collections, vectors, points, field states, session states) in a Java handle table, so
 * the SWIG wrappers load and their data containers work; there is no document recognition, so
 * nothing here ever fills a session with recognised fields (snapshots processed stays 0).
 */
package biz.smartengines.smartid.swig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class jniSmartIdEngineJNI {

  // ---- handle table: a "native pointer" is a key into this table; 0 is the null pointer ----
  private static final Map<Long, Object> objects = new HashMap<>();
  private static final IdentityHashMap<Object, Long> pointers = new IdentityHashMap<>();
  private static long nextPointer = 1;

  private static synchronized long ptr(Object o) {
    Long p = pointers.get(o);
    if (p == null) {
      p = nextPointer++;
      objects.put(p, o);
      pointers.put(o, p);
    }
    return p;
  }

  @SuppressWarnings("unchecked")
  private static synchronized <T> T obj(long p) {
    if (p == 0) throw new NullPointerException("null native object");
    Object o = objects.get(p);
    if (o == null) throw new IllegalStateException("native object " + p + " was deleted");
    return (T) o;
  }

  private static synchronized void free(long p) {
    Object o = objects.remove(p);
    if (o != null) pointers.remove(o);
  }

  // ---- the engine's object kinds ----
  static final class Vec {
    final List<Object> items = new ArrayList<>();
    long capacity;
  }

  static final class Field {
    String name = "", value = "";
    boolean accepted;
    double confidence;
    TreeMap<String, Object> attributes = new TreeMap<>();
  }

  static final class FieldState {
    boolean terminal;
  }

  static final class Session {
    final int countries;
    int snapshotsProcessed;
    final TreeMap<String, Object> states = new TreeMap<>();
    Session(int countries) { this.countries = countries; }
  }

  static final class Feedback {
    final Object quadrangles;
    Feedback(Object quadrangles) { this.quadrangles = quadrangles; }
  }

  static final class Opaque {
    final String type;
    Opaque(String type) { this.type = type; }
  }

  static final class Point2 {
    double x, y;
  }

  /** Value copy, as the C++ copy constructors and container setters do. */
  @SuppressWarnings("unchecked")
  private static Object copy(Object o) {
    if (o instanceof Vec) {
      Vec v = new Vec();
      for (Object i : ((Vec) o).items) v.items.add(copy(i));
      v.capacity = ((Vec) o).capacity;
      return v;
    }
    if (o instanceof TreeMap) {
      TreeMap<String, Object> m = new TreeMap<>();
      for (Map.Entry<String, Object> e : ((TreeMap<String, Object>) o).entrySet()) m.put(e.getKey(), copy(e.getValue()));
      return m;
    }
    if (o instanceof Field) {
      Field s = (Field) o, f = new Field();
      f.name = s.name; f.value = s.value; f.accepted = s.accepted; f.confidence = s.confidence;
      f.attributes = (TreeMap<String, Object>) copy(s.attributes);
      return f;
    }
    if (o instanceof FieldState) {
      FieldState f = new FieldState();
      f.terminal = ((FieldState) o).terminal;
      return f;
    }
    if (o instanceof Point2) {
      Point2 p = new Point2();
      p.x = ((Point2) o).x; p.y = ((Point2) o).y;
      return p;
    }
    if (o instanceof Opaque) return new Opaque(((Opaque) o).type);
    return o; // String, Integer: immutable
  }

  // ---- generic container operations ----
  private static TreeMap<String, Object> map(long p) { return obj(p); }
  private static Vec vec(long p) { return obj(p); }

  private static Object mapGet(long p, String key) {
    TreeMap<String, Object> m = map(p);
    if (!m.containsKey(key)) throw new IndexOutOfBoundsException("key not found: " + key);
    return m.get(key);
  }

  private static long newMap() { return ptr(new TreeMap<String, Object>()); }
  private static long copyOf(long p) { return ptr(copy(obj(p))); }

  private static long newVec(long n, Object element) {
    Vec v = new Vec();
    for (long i = 0; i < n; i++) v.items.add(copy(element));
    v.capacity = n;
    return ptr(v);
  }

  private static long capacity(long p) { return Math.max(vec(p).capacity, vec(p).items.size()); }
  private static void reserve(long p, long n) { vec(p).capacity = Math.max(vec(p).capacity, n); }
  private static void vecSet(long p, int i, Object value) { vec(p).items.set(i, copy(value)); }

  // ---- ForensicFieldCollection ----
  public static long new_ForensicFieldCollection__SWIG_0() { return newMap(); }
  public static long new_ForensicFieldCollection__SWIG_1(long other, ForensicFieldCollection o) { return copyOf(other); }
  public static void delete_ForensicFieldCollection(long p) { free(p); }
  public static void ForensicFieldCollection_clear(long p, ForensicFieldCollection self) { map(p).clear(); }
  public static void ForensicFieldCollection_del(long p, ForensicFieldCollection self, String key) { map(p).remove(key); }
  public static boolean ForensicFieldCollection_empty(long p, ForensicFieldCollection self) { return map(p).isEmpty(); }
  public static long ForensicFieldCollection_get(long p, ForensicFieldCollection self, String key) { return ptr(mapGet(p, key)); }
  public static boolean ForensicFieldCollection_has_key(long p, ForensicFieldCollection self, String key) { return map(p).containsKey(key); }
  public static void ForensicFieldCollection_set(long p, ForensicFieldCollection self, String key, long v, ForensicField val) { map(p).put(key, copy(obj(v))); }
  public static long ForensicFieldCollection_size(long p, ForensicFieldCollection self) { return map(p).size(); }

  // ---- ForensicField ----
  private static Field field(long p) { return obj(p); }

  public static long new_ForensicField__SWIG_0() { return ptr(new Field()); }

  public static long new_ForensicField__SWIG_1(String name, String value, boolean isAccepted, double confidence, long attributes, StringCollection a) {
    long p = new_ForensicField__SWIG_2(name, value, isAccepted, confidence);
    field(p).attributes = map(copyOf(attributes));
    return p;
  }

  public static long new_ForensicField__SWIG_2(String name, String value, boolean isAccepted, double confidence) {
    Field f = new Field();
    f.name = name; f.value = value; f.accepted = isAccepted; f.confidence = confidence;
    return ptr(f);
  }

  public static void delete_ForensicField(long p) { free(p); }
  public static String ForensicField_GetAttribute(long p, ForensicField self, String name) {
    if (!field(p).attributes.containsKey(name)) throw new IndexOutOfBoundsException("no attribute " + name);
    return (String) field(p).attributes.get(name);
  }
  public static long ForensicField_GetAttributeNames(long p, ForensicField self) {
    Vec v = new Vec();
    v.items.addAll(field(p).attributes.keySet());
    return ptr(v);
  }
  public static long ForensicField_GetAttributes(long p, ForensicField self) { return ptr(field(p).attributes); }
  public static double ForensicField_GetConfidence(long p, ForensicField self) { return field(p).confidence; }
  public static String ForensicField_GetName(long p, ForensicField self) { return field(p).name; }
  public static String ForensicField_GetValue(long p, ForensicField self) { return field(p).value; }
  public static boolean ForensicField_HasAttribute(long p, ForensicField self, String name) { return field(p).attributes.containsKey(name); }
  public static boolean ForensicField_IsAccepted(long p, ForensicField self) { return field(p).accepted; }

  // ---- ImageFieldCollection (image fields are opaque here) ----
  public static long new_ImageFieldCollection__SWIG_0() { return newMap(); }
  public static long new_ImageFieldCollection__SWIG_1(long other, ImageFieldCollection o) { return copyOf(other); }
  public static void delete_ImageFieldCollection(long p) { free(p); }
  public static long ImageFieldCollection_get(long p, ImageFieldCollection self, String key) { return ptr(mapGet(p, key)); }
  public static boolean ImageFieldCollection_has_key(long p, ImageFieldCollection self, String key) { return map(p).containsKey(key); }
  public static void ImageFieldCollection_set(long p, ImageFieldCollection self, String key, long v, ImageField val) { map(p).put(key, copy(obj(v))); }
  public static void ImageFieldCollection_del(long p, ImageFieldCollection self, String key) { map(p).remove(key); }
  public static boolean ImageFieldCollection_empty(long p, ImageFieldCollection self) { return map(p).isEmpty(); }
  public static void ImageFieldCollection_clear(long p, ImageFieldCollection self) { map(p).clear(); }
  public static long ImageFieldCollection_size(long p, ImageFieldCollection self) { return map(p).size(); }

  // ---- IntegratedFieldState ----
  public static long new_IntegratedFieldState__SWIG_0(boolean isTerminal) {
    FieldState f = new FieldState();
    f.terminal = isTerminal;
    return ptr(f);
  }
  public static long new_IntegratedFieldState__SWIG_1() { return ptr(new FieldState()); }
  public static void delete_IntegratedFieldState(long p) { free(p); }
  public static boolean IntegratedFieldState_IsTerminal(long p, IntegratedFieldState self) { return ((FieldState) obj(p)).terminal; }
  public static void IntegratedFieldState_SetIsTerminal(long p, IntegratedFieldState self, boolean isTerminal) { ((FieldState) obj(p)).terminal = isTerminal; }

  // ---- IntegratedFieldStateCollection ----
  public static long new_IntegratedFieldStateCollection__SWIG_0() { return newMap(); }
  public static long new_IntegratedFieldStateCollection__SWIG_1(long other, IntegratedFieldStateCollection o) { return copyOf(other); }
  public static void delete_IntegratedFieldStateCollection(long p) { free(p); }
  public static long IntegratedFieldStateCollection_get(long p, IntegratedFieldStateCollection self, String key) { return ptr(mapGet(p, key)); }
  public static boolean IntegratedFieldStateCollection_has_key(long p, IntegratedFieldStateCollection self, String key) { return map(p).containsKey(key); }
  public static void IntegratedFieldStateCollection_set(long p, IntegratedFieldStateCollection self, String key, long v, IntegratedFieldState val) { map(p).put(key, copy(obj(v))); }
  public static void IntegratedFieldStateCollection_del(long p, IntegratedFieldStateCollection self, String key) { map(p).remove(key); }
  public static boolean IntegratedFieldStateCollection_empty(long p, IntegratedFieldStateCollection self) { return map(p).isEmpty(); }
  public static void IntegratedFieldStateCollection_clear(long p, IntegratedFieldStateCollection self) { map(p).clear(); }
  public static long IntegratedFieldStateCollection_size(long p, IntegratedFieldStateCollection self) { return map(p).size(); }

  // ---- MatchResultVector (match results are opaque here) ----
  public static long new_MatchResultVector__SWIG_0() { return ptr(new Vec()); }
  public static long new_MatchResultVector__SWIG_1(long size) { return newVec(size, new Opaque("MatchResult")); }
  public static void delete_MatchResultVector(long p) { free(p); }
  public static long MatchResultVector_size(long p, MatchResultVector self) { return vec(p).items.size(); }
  public static long MatchResultVector_capacity(long p, MatchResultVector self) { return capacity(p); }
  public static void MatchResultVector_reserve(long p, MatchResultVector self, long n) { reserve(p, n); }
  public static boolean MatchResultVector_isEmpty(long p, MatchResultVector self) { return vec(p).items.isEmpty(); }
  public static void MatchResultVector_clear(long p, MatchResultVector self) { vec(p).items.clear(); }
  public static void MatchResultVector_add(long p, MatchResultVector self, long x, MatchResult o) { vec(p).items.add(copy(obj(x))); }
  public static long MatchResultVector_get(long p, MatchResultVector self, int i) { return ptr(vec(p).items.get(i)); }
  public static void MatchResultVector_set(long p, MatchResultVector self, int i, long v, MatchResult o) { vecSet(p, i, obj(v)); }

  // ---- OcrCharVariantVector (variants are opaque here) ----
  public static long new_OcrCharVariantVector__SWIG_0() { return ptr(new Vec()); }
  public static long new_OcrCharVariantVector__SWIG_1(long size) { return newVec(size, new Opaque("OcrCharVariant")); }
  public static void delete_OcrCharVariantVector(long p) { free(p); }
  public static long OcrCharVariantVector_size(long p, OcrCharVariantVector self) { return vec(p).items.size(); }
  public static long OcrCharVariantVector_capacity(long p, OcrCharVariantVector self) { return capacity(p); }
  public static void OcrCharVariantVector_reserve(long p, OcrCharVariantVector self, long n) { reserve(p, n); }
  public static boolean OcrCharVariantVector_isEmpty(long p, OcrCharVariantVector self) { return vec(p).items.isEmpty(); }
  public static void OcrCharVariantVector_clear(long p, OcrCharVariantVector self) { vec(p).items.clear(); }
  public static void OcrCharVariantVector_add(long p, OcrCharVariantVector self, long x, OcrCharVariant o) { vec(p).items.add(copy(obj(x))); }
  public static long OcrCharVariantVector_get(long p, OcrCharVariantVector self, int i) { return ptr(vec(p).items.get(i)); }
  public static void OcrCharVariantVector_set(long p, OcrCharVariantVector self, int i, long v, OcrCharVariant o) { vecSet(p, i, obj(v)); }

  // ---- OcrCharVector (chars are opaque here) ----
  public static long new_OcrCharVector__SWIG_0() { return ptr(new Vec()); }
  public static long new_OcrCharVector__SWIG_1(long size) { return newVec(size, new Opaque("OcrChar")); }
  public static void delete_OcrCharVector(long p) { free(p); }
  public static long OcrCharVector_size(long p, OcrCharVector self) { return vec(p).items.size(); }
  public static long OcrCharVector_capacity(long p, OcrCharVector self) { return capacity(p); }
  public static void OcrCharVector_reserve(long p, OcrCharVector self, long n) { reserve(p, n); }
  public static boolean OcrCharVector_isEmpty(long p, OcrCharVector self) { return vec(p).items.isEmpty(); }
  public static void OcrCharVector_clear(long p, OcrCharVector self) { vec(p).items.clear(); }
  public static void OcrCharVector_add(long p, OcrCharVector self, long x, OcrChar o) { vec(p).items.add(copy(obj(x))); }
  public static long OcrCharVector_get(long p, OcrCharVector self, int i) { return ptr(vec(p).items.get(i)); }
  public static void OcrCharVector_set(long p, OcrCharVector self, int i, long v, OcrChar o) { vecSet(p, i, obj(v)); }

  // ---- Point ----
  public static long new_Point__SWIG_0() { return ptr(new Point2()); }
  public static long new_Point__SWIG_1(double x, double y) {
    Point2 p = new Point2();
    p.x = x; p.y = y;
    return ptr(p);
  }
  public static long new_Point__SWIG_2(long other, Point o) { return copyOf(other); }
  public static void delete_Point(long p) { free(p); }
  public static double Point_x_get(long p, Point self) { return ((Point2) obj(p)).x; }
  public static void Point_x_set(long p, Point self, double value) { ((Point2) obj(p)).x = value; }
  public static double Point_y_get(long p, Point self) { return ((Point2) obj(p)).y; }
  public static void Point_y_set(long p, Point self, double value) { ((Point2) obj(p)).y = value; }

  // ---- ProcessingFeedback (quadrangle collections are keyed like the other collections) ----
  public static long new_ProcessingFeedback__SWIG_0() { return ptr(new Feedback(new TreeMap<String, Object>())); }
  public static long new_ProcessingFeedback__SWIG_1(long candidates, QuadrangleCollection c) { return ptr(new Feedback(copy(obj(candidates)))); }
  public static void delete_ProcessingFeedback(long p) { free(p); }
  public static long ProcessingFeedback_GetQuadrangles(long p, ProcessingFeedback self) { return ptr(((Feedback) obj(p)).quadrangles); }

  // ---- SessionState ----
  private static Session session(long p) { return obj(p); }

  public static long new_SessionState(int countriesNumber) { return ptr(new Session(countriesNumber)); }
  public static void delete_SessionState(long p) { free(p); }
  public static int SessionState_GetSnapshotsProcessed(long p, SessionState self) { return session(p).snapshotsProcessed; }
  public static long SessionState_GetStringFieldState(long p, SessionState self, String name) {
    if (!session(p).states.containsKey(name)) throw new IndexOutOfBoundsException("no field state " + name);
    return ptr(session(p).states.get(name));
  }
  public static long SessionState_GetIntegratedFieldStateNames(long p, SessionState self) {
    Vec v = new Vec();
    v.items.addAll(session(p).states.keySet());
    return ptr(v);
  }
  public static boolean SessionState_HasIntegratedFieldState(long p, SessionState self, String name) { return session(p).states.containsKey(name); }
  public static void SessionState_SetIntegratedFieldStates(long p, SessionState self, long states, IntegratedFieldStateCollection s) {
    session(p).states.clear();
    session(p).states.putAll(map(copyOf(states)));
  }
  // Directors let native code call overridden Java methods; with no native side there is nothing to link.
  public static void SessionState_director_connect(SessionState self, long p, boolean memOwn, boolean weakGlobal) { }
  public static void SessionState_change_ownership(SessionState self, long p, boolean takeOrRelease) { }

  // ---- StringCollection ----
  public static long new_StringCollection__SWIG_0() { return newMap(); }
  public static long new_StringCollection__SWIG_1(long other, StringCollection o) { return copyOf(other); }
  public static void delete_StringCollection(long p) { free(p); }
  public static String StringCollection_get(long p, StringCollection self, String key) { return (String) mapGet(p, key); }
  public static void StringCollection_set(long p, StringCollection self, String key, String x) { map(p).put(key, x); }
  public static void StringCollection_del(long p, StringCollection self, String key) { map(p).remove(key); }
  public static boolean StringCollection_has_key(long p, StringCollection self, String key) { return map(p).containsKey(key); }
  public static long StringCollection_size(long p, StringCollection self) { return map(p).size(); }
  public static boolean StringCollection_empty(long p, StringCollection self) { return map(p).isEmpty(); }
  public static void StringCollection_clear(long p, StringCollection self) { map(p).clear(); }

  // ---- StringFieldCollection (string fields are opaque here) ----
  public static long new_StringFieldCollection__SWIG_0() { return newMap(); }
  public static long new_StringFieldCollection__SWIG_1(long other, StringFieldCollection o) { return copyOf(other); }
  public static void delete_StringFieldCollection(long p) { free(p); }
  public static long StringFieldCollection_get(long p, StringFieldCollection self, String key) { return ptr(mapGet(p, key)); }
  public static void StringFieldCollection_set(long p, StringFieldCollection self, String key, long x, StringField o) { map(p).put(key, copy(obj(x))); }
  public static void StringFieldCollection_del(long p, StringFieldCollection self, String key) { map(p).remove(key); }
  public static boolean StringFieldCollection_has_key(long p, StringFieldCollection self, String key) { return map(p).containsKey(key); }
  public static long StringFieldCollection_size(long p, StringFieldCollection self) { return map(p).size(); }
  public static boolean StringFieldCollection_empty(long p, StringFieldCollection self) { return map(p).isEmpty(); }
  public static void StringFieldCollection_clear(long p, StringFieldCollection self) { map(p).clear(); }

  // ---- StringVector ----
  public static long new_StringVector__SWIG_0() { return ptr(new Vec()); }
  /**
   * Unlike the std::vector size constructor this wraps, which holds n empty strings, this gives an
   * empty vector and only records n as its capacity, so size() is 0 and get(0) throws.
   */
  public static long new_StringVector__SWIG_1(long capacity) {
    Vec v = new Vec();
    v.capacity = capacity;
    return ptr(v);
  }
  public static void delete_StringVector(long p) { free(p); }
  public static long StringVector_size(long p, StringVector self) { return vec(p).items.size(); }
  public static long StringVector_capacity(long p, StringVector self) { return capacity(p); }
  public static void StringVector_reserve(long p, StringVector self, long n) { reserve(p, n); }
  public static boolean StringVector_isEmpty(long p, StringVector self) { return vec(p).items.isEmpty(); }
  public static void StringVector_clear(long p, StringVector self) { vec(p).items.clear(); }
  public static void StringVector_add(long p, StringVector self, String x) { vec(p).items.add(x); }
  public static String StringVector_get(long p, StringVector self, int i) { return (String) vec(p).items.get(i); }
  public static void StringVector_set(long p, StringVector self, int i, String val) { vec(p).items.set(i, val); }

  // ---- StringVector2d ----
  public static long new_StringVector2d__SWIG_0() { return ptr(new Vec()); }
  public static long new_StringVector2d__SWIG_1(long n) { return newVec(n, new Vec()); }
  public static void delete_StringVector2d(long p) { free(p); }
  public static long StringVector2d_size(long p, StringVector2d self) { return vec(p).items.size(); }
  public static long StringVector2d_capacity(long p, StringVector2d self) { return capacity(p); }
  public static void StringVector2d_reserve(long p, StringVector2d self, long n) { reserve(p, n); }
  public static boolean StringVector2d_isEmpty(long p, StringVector2d self) { return vec(p).items.isEmpty(); }
  public static void StringVector2d_clear(long p, StringVector2d self) { vec(p).items.clear(); }
  public static void StringVector2d_add(long p, StringVector2d self, long x, StringVector o) { vec(p).items.add(copy(obj(x))); }
  public static long StringVector2d_get(long p, StringVector2d self, int i) { return ptr(vec(p).items.get(i)); }
  public static void StringVector2d_set(long p, StringVector2d self, int i, long v, StringVector o) { vecSet(p, i, obj(v)); }

  // ---- StringVectorCollection ----
  public static long new_StringVectorCollection__SWIG_0() { return newMap(); }
  public static long new_StringVectorCollection__SWIG_1(long other, StringVectorCollection o) { return copyOf(other); }
  public static void delete_StringVectorCollection(long p) { free(p); }
  public static boolean StringVectorCollection_has_key(long p, StringVectorCollection self, String key) { return map(p).containsKey(key); }
  public static long StringVectorCollection_size(long p, StringVectorCollection self) { return map(p).size(); }
  public static long StringVectorCollection_get(long p, StringVectorCollection self, String key) { return ptr(mapGet(p, key)); }
  public static boolean StringVectorCollection_empty(long p, StringVectorCollection self) { return map(p).isEmpty(); }
  public static void StringVectorCollection_set(long p, StringVectorCollection self, String key, long v, StringVector o) { map(p).put(key, copy(obj(v))); }
  public static void StringVectorCollection_del(long p, StringVectorCollection self, String key) { map(p).remove(key); }
  public static void StringVectorCollection_clear(long p, StringVectorCollection self) { map(p).clear(); }

  // ---- Utf16CharVector ----
  public static long new_Utf16CharVector__SWIG_0() { return ptr(new Vec()); }
  public static long new_Utf16CharVector__SWIG_1(long n) { return newVec(n, 0); }
  public static void delete_Utf16CharVector(long p) { free(p); }
  public static long Utf16CharVector_size(long p, Utf16CharVector self) { return vec(p).items.size(); }
  public static long Utf16CharVector_capacity(long p, Utf16CharVector self) { return capacity(p); }
  public static void Utf16CharVector_reserve(long p, Utf16CharVector self, long n) { reserve(p, n); }
  public static boolean Utf16CharVector_isEmpty(long p, Utf16CharVector self) { return vec(p).items.isEmpty(); }
  public static void Utf16CharVector_clear(long p, Utf16CharVector self) { vec(p).items.clear(); }
  public static void Utf16CharVector_add(long p, Utf16CharVector self, int x) { vec(p).items.add(x); }
  public static int Utf16CharVector_get(long p, Utf16CharVector self, int i) { return (Integer) vec(p).items.get(i); }
  public static void Utf16CharVector_set(long p, Utf16CharVector self, int i, int val) { vec(p).items.set(i, val); }
}
