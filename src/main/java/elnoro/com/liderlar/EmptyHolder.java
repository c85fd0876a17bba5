package elnoro.com.liderlar;

/**
 * Empty class with no fields or methods.
 */
class EmptyHolder {
}
