package ah;

import kotlin.collections.MapsKt;

class x_2 {
    /**
     * A hash capacity that holds expectedSize entries without a rehash.
     */
    public static int a(int expectedSize) {
        return MapsKt.mapCapacity(expectedSize);
    }
}
