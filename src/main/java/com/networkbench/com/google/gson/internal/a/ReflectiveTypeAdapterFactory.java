/*
 * Builds reflection-based JSON adapters for classes: create asks the ConstructorConstructor for an
 * instance factory, collects one BoundField per included field across the class and its
 * superclasses, wraps both in the nested adapter a and registers it through
 * Gson.Internal.addGeneratedTypeAdapter. Reading constructs an instance and lets each matching
 * BoundField read its value and set it by reflection; writing emits fields in map order. The
 * Excluder decides inclusion separately per direction, and JSON names come from SerializedName or
 * the naming strategy.
 */
package com.networkbench.com.google.gson.internal.a;

import com.networkbench.com.google.gson.FieldNamingStrategy;
import com.networkbench.com.google.gson.Gson;
import com.networkbench.com.google.gson.JsonSyntaxException;
import com.networkbench.com.google.gson.TypeAdapter;
import com.networkbench.com.google.gson.TypeAdapterFactory;
import com.networkbench.com.google.gson.annotations.Adapt;
import com.networkbench.com.google.gson.annotations.SerializedName;
import com.networkbench.com.google.gson.internal.$Gson$Types;
import com.networkbench.com.google.gson.internal.ConstructorConstructor;
import com.networkbench.com.google.gson.internal.Excluder;
import com.networkbench.com.google.gson.internal.ObjectConstructor;
import com.networkbench.com.google.gson.internal.Primitives;
import com.networkbench.com.google.gson.reflect.TypeToken;
import com.networkbench.com.google.gson.stream.JsonReader;
import com.networkbench.com.google.gson.stream.JsonToken;
import com.networkbench.com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ReflectiveTypeAdapterFactory implements TypeAdapterFactory {
    private final ConstructorConstructor constructorConstructor;
    private final Excluder excluder;
    /**
     * Naming strategy; getFieldName consults it only for fields without SerializedName.
     */
    private final FieldNamingStrategy b;

    public ReflectiveTypeAdapterFactory(ConstructorConstructor constructorConstructor, FieldNamingStrategy fieldNamingStrategy, Excluder excluder) {
        this.constructorConstructor = constructorConstructor;
        this.b = fieldNamingStrategy;
        this.excluder = excluder;
    }

    /**
     * Keeps the adapter Gson resolves for the field type unless
     * Gson.Internal.isGeneratedTypeAdapter reports true for it and the field carries Adapt, in
     * which case the adapter comes from that annotation.
     */
    private TypeAdapter<?> getFieldAdapter(Gson gson, Field field, TypeToken<?> fieldType) {
        TypeAdapter adapter = gson.getAdapter(fieldType);
        if (Gson.Internal.isGeneratedTypeAdapter(gson, adapter) && field.isAnnotationPresent(Adapt.class)) {
            Adapt annotation = (Adapt)field.getAnnotation(Adapt.class);
            adapter = com.networkbench.com.google.gson.internal.a.a.a(gson, this.constructorConstructor, annotation);
        }

        return adapter;
    }

    private ReflectiveTypeAdapterFactory.BoundField createBoundField(final Gson gson, final Field field, final String name, final TypeToken<?> fieldType, boolean serialize, boolean deserialize) {
        // Computed once per field; when the adapter yields null for a primitive field the reader
        // skips the assignment, because Field.set with null on a primitive throws
        // IllegalArgumentException, so the field keeps the value the constructor gave it.
        final boolean isPrimitive = Primitives.isPrimitive(fieldType.getRawType());
        return new ReflectiveTypeAdapterFactory.BoundField(name, serialize, deserialize) {
            final TypeAdapter<?> typeAdapter;

            {
                // Resolved when the bound field is created, so getBoundFields fetches every field
                // adapter up front instead of on each read or write.
                this.typeAdapter = ReflectiveTypeAdapterFactory.this.getFieldAdapter(gson, field, fieldType);
            }

            @Override
            void a(JsonReader reader, Object value) throws IOException, IllegalAccessException {
                Object fieldValue = this.typeAdapter.read(reader);
                if (fieldValue != null || !isPrimitive) {
                    field.set(value, fieldValue);
                }

            }

            @Override
            void a(JsonWriter writer, Object value) throws IOException, IllegalAccessException {
                Object fieldValue = field.get(value);
                (new l(gson, this.typeAdapter, fieldType.getType())).write(writer, fieldValue);
            }
        };
    }

    private String getFieldName(Field field) {
        SerializedName annotation = (SerializedName)field.getAnnotation(SerializedName.class);
        String fieldName;
        // SerializedName wins over the naming strategy, so an annotated field keeps its given name
        // whatever strategy Gson uses.
        if (annotation == null) {
            fieldName = this.b.translateName(field);
        } else {
            fieldName = annotation.value();
        }

        return fieldName;
    }

    private Map<String, ReflectiveTypeAdapterFactory.BoundField> getBoundFields(Gson gson, TypeToken<?> type, Class<?> raw) {
        LinkedHashMap result = new LinkedHashMap();
        // Interfaces declare no instance fields to bind, so the map stays empty.
        if (raw.isInterface()) {
            return result;
        } else {
            // Walks from the requested type up the superclass chain, stopping at Object; each step
            // resolves the generic superclass against the current type so a superclass field typed
            // T gets the concrete argument, e.g. String for a subclass of Base<String>.
            for(Type declaredType = type.getType(); raw != Object.class; raw = type.getRawType()) {
                Field[] fields = raw.getDeclaredFields();
                int count = fields.length;

                for(int index = 0; index < count; ++index) {
                    Field field = fields[index];
                    // Exclusion is checked once per direction; a field is bound if either
                    // direction keeps it, and the stored flags stop the other direction later.
                    boolean serialize = this.a(field, true);
                    boolean deserialize = this.a(field, false);
                    if (serialize || deserialize) {
                        // Lets private fields be read and set; afterwards the nested adapter
                        // treats IllegalAccessException as an AssertionError.
                        field.setAccessible(true);
                        Type fieldType = $Gson$Types.resolve(type.getType(), raw, field.getGenericType());
                        ReflectiveTypeAdapterFactory.BoundField boundField = this.createBoundField(gson, field, this.getFieldName(field), TypeToken.get(fieldType), serialize, deserialize);
                        // Names must be unique across the hierarchy: if a subclass and its
                        // superclass both map to "id", the second put returns the first and the
                        // factory throws. The LinkedHashMap keeps subclass fields before
                        // superclass fields, which is the order write emits them.
                        ReflectiveTypeAdapterFactory.BoundField previous = (ReflectiveTypeAdapterFactory.BoundField)result.put(boundField.name, boundField);
                        if (previous != null) {
                            throw new IllegalArgumentException(declaredType + " declares multiple JSON fields named " + previous.name);
                        }
                    }
                }

                type = TypeToken.get($Gson$Types.resolve(type.getType(), raw, raw.getGenericSuperclass()));
            }

            return result;
        }
    }

    /**
     * True when the Excluder keeps both the field's declared type and the field itself for the
     * given direction.
     */
    public boolean a(Field field, boolean serialize) {
        return !this.excluder.excludeClass(field.getType(), serialize) && !this.excluder.excludeField(field, serialize);
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Object none = null;
        Class rawType = type.getRawType();
        Object adapter = none;
        // When this check fails, for example for a primitive class, the method returns null, which
        // in Gson means this factory does not handle the type.
        if(Object.class.isAssignableFrom(rawType)) {
        	ObjectConstructor constructor = this.constructorConstructor.get(type);
        	adapter = new ReflectiveTypeAdapterFactory.a(constructor, this.getBoundFields(gson, type, rawType));
        	Gson.Internal.addGeneratedTypeAdapter(gson, (TypeAdapter)adapter);
        }
         
        return (TypeAdapter<T>) adapter;
    }

    public static final class a<T> extends TypeAdapter<T> {
        private final Map<String, ReflectiveTypeAdapterFactory.BoundField> boundFields;
        private final ObjectConstructor<T> constructor;

        private a(ObjectConstructor<T> constructor, Map<String, ReflectiveTypeAdapterFactory.BoundField> boundFields) {
            this.constructor = constructor;
            this.boundFields = boundFields;
        }

        @Override
        public T read(JsonReader reader) throws IOException {
            Object instance;
            // A JSON null is consumed and yields null without constructing an instance.
            if(reader.peek() == JsonToken.NULL) {
            	reader.nextNull();
            	instance = null;
            }else{
            	instance = this.constructor.construct();
                
                try {
                    reader.beginObject();

                    while(reader.hasNext()) {
                        String name = reader.nextName();
                        ReflectiveTypeAdapterFactory.BoundField boundField = (ReflectiveTypeAdapterFactory.BoundField)this.boundFields.get(name);
                        // Unknown names and fields not kept for deserialization have their values
                        // skipped, which keeps the reader in step with the stream.
                        if (boundField != null && boundField.deserialized) {
                            boundField.a(reader, (Object)instance);
                        } else {
                            reader.skipValue();
                        }
                    }
                } catch (IllegalStateException e) {
                    // An IllegalStateException from the reader, such as an unexpected token, is
                    // reported as malformed JSON.
                    throw new JsonSyntaxException(e);
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }

                reader.endObject();
            }
            

            return (T)instance;
        }

        @Override
        public void write(JsonWriter writer, T value) throws IOException {
            if (value == null) {
                writer.nullValue();
            } else {
                writer.beginObject();

                try {
                    Iterator iterator = this.boundFields.values().iterator();

                    while(iterator.hasNext()) {
                        ReflectiveTypeAdapterFactory.BoundField boundField = (ReflectiveTypeAdapterFactory.BoundField)iterator.next();
                        // Fields not kept for serialization are left out entirely, name included.
                        if (boundField.serialized) {
                            writer.name(boundField.name);
                            boundField.a(writer, value);
                        }
                    }
                } catch (IllegalAccessException e) {
                    throw new AssertionError();
                }

                writer.endObject();
            }

        }
    }

    abstract static class BoundField {
        final boolean deserialized;
        final String name;
        final boolean serialized;

        protected BoundField(String name, boolean serialized, boolean deserialized) {
            this.name = name;
            this.serialized = serialized;
            this.deserialized = deserialized;
        }

        abstract void a(JsonReader reader, Object value) throws IOException, IllegalAccessException;

        abstract void a(JsonWriter writer, Object value) throws IOException, IllegalAccessException;
    }
}
