/*
 * Captures a full generic type such as List<String> as a value that can be compared and hashed. An
 * anonymous subclass supplies the type through its declared superclass, while of and ofType wrap a
 * given Class or Type. Both paths canonicalize the type, derive the raw class from it and cache
 * its hash.
 */
package typetoken;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {
    final Type type;
    final Class<? super T> rawClass;
    final int cachedHash;

    protected TypeToken() {
        // 从匿名子类的泛型父类中取得类型参数
        this.type = TypeToken.extractType(getClass());
        this.rawClass = (Class<? super T>) $Gson$Types.getRawType(this.type);
        this.cachedHash = this.type.hashCode();
    }

    public static <T> TypeToken<T> of(Class<T> clazz) {
        return new TypeToken(clazz);
    }

    public static TypeToken<?> ofType(Type type) {
        return new TypeToken(type);
    }

    static Type extractType(Class<?> subclass) {
        Type type = subclass.getGenericSuperclass();
        if (type instanceof Class) {
            // A subclass declared without a type argument has a plain Class as its superclass, so
            // there is no argument to read.
            throw new RuntimeException("Missing type parameter.");
        }
        return $Gson$Types.canonicalize(((ParameterizedType)type).getActualTypeArguments()[0]);
    }

    public final Class<? super T> getRawType() {
        return this.rawClass;
    }

    public final Type getType() {
        return this.type;
    }

    @Override
    public final boolean equals(Object object) {
        // Tokens compare by their types, so two separate anonymous subclasses for the same type
        // are equal.
        return object instanceof TypeToken && $Gson$Types.equals(this.type, ((TypeToken)object).type);
    }

    @Override
    public final int hashCode() {
        return this.cachedHash;
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(this.type);
    }

    TypeToken(Type type) {
        this.type = $Gson$Types.canonicalize($Gson$Preconditions.checkNotNull(type));
        this.rawClass = (Class<? super T>) $Gson$Types.getRawType(this.type);
        this.cachedHash = this.type.hashCode();
    }
}
