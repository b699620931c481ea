/*
 * Holds seven consecutive integer constants in a nested static class. As static final primitives,
 * they are compile-time constants and are copied into each class that uses them.
 */
package com.google.android.gms.ads.b;

public final class a_2 {

    public static final class a_3 {

        public static final int s1 = 2131493131;
        public static final int s2 = 2131493132;
        public static final int s3 = 2131493133;
        public static final int s4 = 2131493134;
        public static final int s5 = 2131493135;
        public static final int s6 = 2131493136;
        public static final int s7 = 2131493137;

    }

}
