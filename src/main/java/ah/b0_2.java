package ah;

/**
 * Empty subclass that inherits all of a0_2 unchanged.
 */
class b0_2 extends a0_2 {
}
