/*
 * Declares a runtime-retained annotation that attaches one double value to a field or a type.
 */
package app.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.FIELD, ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface FieldNumber {
    // The number carried by the annotation; it has no default, so every use must supply one.
    double value();
}
