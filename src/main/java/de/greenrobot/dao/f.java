package de.greenrobot.dao;

public class f {

    public final int a;

    public final Class<?> b;

    public final String c;

    public final boolean d;

    public final String e;

    /**
     * Stores the five values as given. All fields are final, so an instance never changes.
     */
    public f(int a, Class<?> b, String c, boolean d, String e) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
    }

    /** "Less than" (<) condition with the given value. */
    public de.greenrobot.dao.b.e a(Object o) {
        return new de.greenrobot.dao.b.e.b_2(this, "<?", o);
    }
}
