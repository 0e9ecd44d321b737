/*
 * Field annotation kept at runtime, so reflection can read each field's key plus its optional and
 * indexed flags.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ApiField {

    String key();

    boolean optional() default false;

    boolean indexed() default false;

}
