/*
 * Runtime-retained field annotation whose value orders a side's fields on the wire, lowest value
 * first; code can read it through reflection.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The place of a side's field on the wire: fields go in ascending value order.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PackField {
    int value();
}
