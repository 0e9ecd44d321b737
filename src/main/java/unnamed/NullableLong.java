/*
 * Holds one private boxed Long field that starts as null.
 */
package unnamed;

public class NullableLong {
    private Long value = null;

}
