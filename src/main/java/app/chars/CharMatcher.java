package app.chars;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;

public abstract class CharMatcher implements Predicate<Character> {

    protected CharMatcher() {
    }

    public static CharMatcher none() {
        return CharMatcher.d_2.INSTANCE;
    }

    private static final class d_2 extends CharMatcher.c_2 {

        static final CharMatcher.d_2 INSTANCE = new CharMatcher.d_2();
        private d_2() {
            super("CharMatcher.none()");
        }

        @Override
        public int indexIn(CharSequence str, int index) {
            int length = str.length();
            Preconditions.checkPositionIndex(index, length);
            return -1;
        }

        @Override
        public boolean matches(char c) {
            return false;
        }
    }

    public static CharMatcher is(char expected) {
        return new CharMatcher.b_3(expected);
    }

    private static final class b_3 extends CharMatcher.a_2 {

        private final char o;

        b_3(char o) {
            this.o = o;
        }

        @Override
        public boolean matches(char c) {
            return c == o;
        }

        @Override
        public String toString() {
            return "CharMatcher.is('" + CharMatcher.g(this.o) + "')";
        }
    }

    private static String g(char c) {
        char[] chars = {'\\', 'u', '\0', '\0', '\0', '\0'};
        for (int index = 0; index < 4; ++index) {
            chars[5 - index] = "0123456789ABCDEF".charAt(c & 15);
            c = (char) (c >> 4);
        }
        return String.copyValueOf(chars);
    }

    @Deprecated
    public boolean apply(Character character) {
        return this.matches(character);
    }

    abstract static class c_2 extends CharMatcher.a_2 {

        private final String description;

        c_2(String description) {
            this.description = Preconditions.checkNotNull(description);
        }

        @Override
        public final String toString() {
            return this.description;
        }
    }

    abstract static class a_2 extends CharMatcher {
    }

    public int indexIn(CharSequence sequence, int index) {
        int length = sequence.length();
        Preconditions.checkPositionIndex(index, length);
        while (index < length) {
            if (this.matches(sequence.charAt(index))) {
                return index;
            }
            ++index;
        }
        return -1;
    }

    public abstract boolean matches(char c);
}
