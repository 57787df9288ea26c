/*
 * Field marker, read at runtime by AnnotationExclusionStrategy, that keeps the field out of Gson
 * output.
 */
package app.http.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface GsonExclude {
}
