package ah;

import java.util.Arrays;
import java.util.List;

class g_2 {
    /**
     * The returned list writes through to the array. Add and remove throw.
     */
    static <T> List<T> a(T[] $this$asList) {
        List list = Arrays.asList($this$asList);
        return list;
    }

}
