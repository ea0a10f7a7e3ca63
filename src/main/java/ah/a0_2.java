package ah;

/**
 * Empty class with no members; b0_2 extends it.
 */
class a0_2 {
}
