/*
 * Describes the generic type List of a given element type through the reflection ParameterizedType
 * interface. List is the raw type, and there is no owner type since List is a top-level interface.
 * For example, new ListParameterizedType(Foo.class) stands for List<Foo>.
 */
package com.ixsanex.ixsanex.util.gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

/**
 * The type List&lt;T&gt; for a class known only at run time, so Gson can parse a JSON array into a
 * list of that class (GsonHelper.parseJSONStringList).
 */
public class ListParameterizedType implements ParameterizedType {

    private final Type elementType;

    public ListParameterizedType(Type elementType) {
        this.elementType = elementType;
    }

    @Override
    public Type[] getActualTypeArguments() {
        return new Type[]{elementType};
    }

    @Override
    public Type getRawType() {
        return List.class;
    }

    @Override
    public Type getOwnerType() {
        return null;
    }
}
