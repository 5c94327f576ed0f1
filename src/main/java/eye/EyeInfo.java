/*
 * Declares an empty public class with no fields or methods.
 */
package eye;

public class EyeInfo {
}
