/*
 * Gson factory that serves one shared adapter for a whole class hierarchy. For any requested type
 * assignable to typeHierarchy it wraps the adapter, passing writes through unchanged and rejecting
 * read results that are not instances of the requested raw type; for other types it returns null.
 */
package app.json;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import strings.StringHelper;

/**
 * Uses the given adapter for every type assignable to the type hierarchy and
 * checks that each value read is an instance of the requested type.
 */
public class TypeHierarchyAdapterFactory implements TypeAdapterFactory {
    public final Class typeHierarchy;
    public final TypeAdapter adapter;

    @Override
    public <T2> TypeAdapter<T2> create(Gson gson, TypeToken<T2> type) {
        final Class<? super T2> rawType = type.getRawType();
        // Returning null tells Gson this factory does not handle the type, so Gson moves on to its
        // other factories.
        if (!typeHierarchy.isAssignableFrom(rawType)) {
            return null;
        }

        return (TypeAdapter<T2>) new TypeAdapter<Object>() {
            @Override
            public Object read(JsonReader in) throws IOException {
                Object result = adapter.read(in);
                // Null results pass through. For example, with hierarchy Number, asking for
                // Integer while the adapter yields a Long throws "Expected a java.lang.Integer but
                // was java.lang.Long".
                if (result != null && !rawType.isInstance(result)) {
                    throw new JsonSyntaxException(StringHelper.newBuilder("Expected a ").append(rawType.getName())
                            .append(" but was ").append(result.getClass().getName()).toString());
                }
                return result;
            }

            @Override
            public void write(JsonWriter out, Object value) throws IOException {
                adapter.write(out, value);
            }
        };
    }

    public TypeHierarchyAdapterFactory(Class typeHierarchy, TypeAdapter adapter) {
        this.typeHierarchy = typeHierarchy;
        this.adapter = adapter;
    }

    @Override
    public String toString() {
        return StringHelper.newBuilder("Factory[typeHierarchy=").append(typeHierarchy.getName()).append(",adapter=")
                .append(adapter).append("]").toString();
    }
}
