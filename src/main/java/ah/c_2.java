package ah;

/**
 * Empty class with no members.
 */
class c_2 {
}
