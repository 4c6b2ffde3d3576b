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
    public de.greenrobot.dao.query.WhereCondition a(Object o) {
        return new de.greenrobot.dao.query.WhereCondition.PropertyCondition(new Property(a, b, c, d, e), "<?", o);
    }
}
