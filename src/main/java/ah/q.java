package ah;

/**
 * Empty subclass that inherits all of p_2 unchanged.
 */
class q extends p_2 {
}
