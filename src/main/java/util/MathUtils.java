package util;

public final class MathUtils {

    private MathUtils() {
    }

    /**
     * Degrees to radians, in float for GL uniforms.
     */
    public static float toRadians(float degrees) {
        return (float) Math.toRadians(degrees);
    }
}
