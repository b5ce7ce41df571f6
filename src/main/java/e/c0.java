package e;

/**
 * Returns the constructor's values unchanged; source is handed out, never read here.
 */
public final class c0 extends d0 {

  public final t b;
  public final long c;
  public final f.g d;

  public c0(t contentType, long contentLength, f.g source) {
    this.b = contentType;
    this.c = contentLength;
    this.d = source;
  }

  @Override
  public long h() {
    return c;
  }

  @Override
  public t i() {
    return b;
  }

  @Override
  public f.g j() {
    return d;
  }
}
