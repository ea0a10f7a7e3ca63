package ah;

/**
 * Empty class with no members; c0_2 extends it.
 */
class f0_2 {
}
