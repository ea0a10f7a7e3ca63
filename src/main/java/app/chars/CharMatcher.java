package app.chars;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;

public abstract class CharMatcher implements Predicate<Character> {

    protected CharMatcher() {
    }

    public static CharMatcher none() {
        return CharMatcher.None.INSTANCE;
    }

    private static final class None extends CharMatcher.NamedFastMatcher {

        static final CharMatcher.None INSTANCE = new CharMatcher.None();
        private None() {
            super("CharMatcher.none()");
        }

        /**
         * Overridden to skip the scan, since nothing can match, while still rejecting a bad start
         * index like the general version does.
         */
        @Override
        public int indexIn(CharSequence str, int index) {
            int length = str.length();
            // Position checks accept index equal to length, so length 5 with index 5 returns -1,
            // while index 6 or -1 throws IndexOutOfBoundsException.
            Preconditions.checkPositionIndex(index, length);
            return -1;
        }

        @Override
        public boolean matches(char c) {
            return false;
        }
    }

    public static CharMatcher is(char expected) {
        return new CharMatcher.Is(expected);
    }

    private static final class Is extends CharMatcher.FastMatcher {

        private final char match;

        Is(char match) {
            this.match = match;
        }

        @Override
        public boolean matches(char c) {
            return c == match;
        }

        @Override
        public String toString() {
            return "CharMatcher.is('" + CharMatcher.showCharacter(this.match) + "')";
        }
    }

    private static String showCharacter(char c) {
        char[] chars = {'\\', 'u', '\0', '\0', '\0', '\0'};
        for (int index = 0; index < 4; ++index) {
            chars[5 - index] = "0123456789ABCDEF".charAt(c & 15);
            c = (char) (c >> 4);
        }
        return String.copyValueOf(chars);
    }

    @Deprecated
    public boolean apply(Character character) {
        // A null Character is unboxed here and throws NullPointerException.
        return this.matches(character);
    }

    abstract static class NamedFastMatcher extends CharMatcher.FastMatcher {

        private final String description;

        NamedFastMatcher(String description) {
            // A null description throws NullPointerException at construction rather than later in
            // toString.
            this.description = Preconditions.checkNotNull(description);
        }

        @Override
        public final String toString() {
            return this.description;
        }
    }

    abstract static class FastMatcher extends CharMatcher {
    }

    public int indexIn(CharSequence sequence, int index) {
        int length = sequence.length();
        Preconditions.checkPositionIndex(index, length);
        // Returns the first position at or after index whose char matches, e.g. is('b') on "abcb"
        // from 2 returns 3.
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
