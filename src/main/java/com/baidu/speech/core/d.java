/*
 * Wraps int, float, boolean and arbitrary object values in subclasses. Each subclass constructor
 * sets the type name ni to "int", "float", "boolean" or "object". The static factories I, e, x and
 * b create them, and only b lets the caller change that name.
 */
package com.baidu.speech.core;

// A value together with the name of its type.
public abstract class d
{
    public String ni;
    
    public static class c extends d
    {
        public int nl;
        
        public c(final int nl) {
            this.ni = "int";
            this.nl = nl;
        }
    }
    
    public static c I(final int i) {
        return new c(i);
    }
    
    public static class d_2 extends d
    {
        /**
         * Can hold any reference, including null, and ni does not follow its runtime class.
         */
        public Object nm;
        
        public d_2(final Object nm) {
            this.ni = "object";
            this.nm = nm;
        }
    }
    
    // A non-empty type name replaces the default "object".
    public static d_2 b(final Object o, final String s) {
        final d_2 objectValue = new d_2(o);
        // A null s throws NullPointerException here, so b(o, null) fails.
        if (s.length() > 0) {
            objectValue.ni = s;
        }
        return objectValue;
    }
    
    public static class b_2 extends d
    {
        public float nk;
        
        public b_2(final float nk) {
            this.ni = "float";
            this.nk = nk;
        }
    }
    
    public static b_2 e(final float n) {
        return new b_2(n);
    }
    
    public static class a_2 extends d
    {
        public boolean nj;
        
        public a_2(final boolean nj) {
            this.ni = "boolean";
            this.nj = nj;
        }
    }
    
    public static a_2 x(final boolean b) {
        return new a_2(b);
    }
}
