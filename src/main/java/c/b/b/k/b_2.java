package c.b.b.k;

import c.b.b.f.a_2;
import c.b.b.f.h;

public final class b_2 implements h {

    public static final b_2 a = new b_2();

    public b_2() {
    }

    /**
     * Each call builds a new c_2 from the container; nothing is cached between calls.
     */
    @Override
    public Object a(a_2 container) {
        return new c_2(
                container.c(e_2.class),
                d_2.b()
        );
    }
}
