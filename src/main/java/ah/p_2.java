package ah;

/**
 * Empty class with no members; q extends it.
 */
class p_2 {
}
