/*
 * Checks that an anonymous TypeToken subclass captures the same type as Gson's TypeToken, and that
 * a subclass without a type argument is refused.
 */
package typetoken;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class TypeTokenTest {
    @Test
    public void capturesTheParameterizedType() {
        TypeToken<List<String>> token = new TypeToken<List<String>>() {};
        assertEquals(new com.google.gson.reflect.TypeToken<List<String>>() {}.getType(), token.getType());
        assertEquals(List.class, token.getRawType());
    }

    @SuppressWarnings("rawtypes")
    @Test(expected = RuntimeException.class)
    public void refusesASubclassWithoutTypeArgument() {
        // A raw subclass has no type argument, so creating it must throw.
        new TypeToken() {};
    }
}
