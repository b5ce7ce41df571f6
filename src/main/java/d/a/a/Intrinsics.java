package d.a.a;

import app.common.text.util.StringUtils;

import java.util.Arrays;

public class Intrinsics {
  /** Drops every frame up to and including the last one that belongs to this class. */
  public static <T extends Throwable> T sanitizeStackTrace(T throwable) {
    Class clazz = Intrinsics.class;
    String className = clazz.getName();
    StackTraceElement[] stackTrace = throwable.getStackTrace();
    int stackTraceLength = stackTrace.length;

    // -1 means no frame matched; copyOfRange then starts at 0 and the full trace is kept.
    int lastNonPlatformFrame = -1;
    for (int i = 0; i < stackTraceLength; i++) {
      StackTraceElement element = stackTrace[i];
      // The last match, not the first, so nested calls inside this class are all cut off.
      if (className.equals(element.getClassName())) {
        lastNonPlatformFrame = i;
      }
    }

    StackTraceElement[] cleanedStack = Arrays.copyOfRange(
        stackTrace,
        lastNonPlatformFrame + 1,
        stackTraceLength
    );
    throwable.setStackTrace(cleanedStack);
    return throwable;
  }
  
  /** Check that value is not null */
  public static void checkExpressionValueIsNotNull(
    Object value,
    String message
  ) {
    if (value == null) {
      IllegalStateException throwable = new IllegalStateException(StringUtils.concat(message, " must not be null"));
      // Passing through sanitizeStackTrace strips this class's frames, so the trace starts at the
      // caller.
      throw sanitizeStackTrace(throwable);
    }
  }

  /** Parameter is marked non-null but is null */
  public static void throwParameterIsNullException(String parameterName) {
    // Depth 3 counts a fixed number of frames above the caller; adding a wrapper method would
    // shift it.
    StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
    String className = caller.getClassName();
    String methodName = caller.getMethodName();
    IllegalArgumentException throwable = new IllegalArgumentException("Parameter specified as non-null is null: " +
        "method " + className + "." + methodName + ", parameter " + parameterName);
    throw sanitizeStackTrace(throwable);
  }

  /** Check that two nullable objects are equal */
  public static boolean areEqual( Object a, Object b) {
    // Two nulls are equal; null against non-null is not; otherwise a's equals decides.
    if (a == null) {
      return b == null;
    }
    return a.equals(b);
  }
}
