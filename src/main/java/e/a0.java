package e;

public abstract class a0 {

  /** Returns a new body that transmits all of {@code content}. */
  public static a0 a(t contentType, byte[] content) {
    int length = content.length;
    // Checks offset 0 and the full length against the array size before the body is built.
    e.h0.c_2.a(content.length, 0, length);
    return new z(contentType, length, content, 0);
  }

  public abstract long a();

  public abstract void a(f.f_2 sink);

  public abstract t b();
}
