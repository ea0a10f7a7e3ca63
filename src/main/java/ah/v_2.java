package ah;

import java.util.Set;
import kotlin.collections.SetsKt;

class v_2 {
    /**
     * The one shared empty, read-only set.
     */
    static final Set o = SetsKt.emptySet();
}
