// Stand-in for Realm Java's io.realm.RealmQuery (the library's Android build loads only on a device).
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Filters the kept objects of one class by field values, read by field name. A null field value
 * matches no range condition.
 */
public class RealmQuery<E extends RealmObject> {

    private interface Condition {
        boolean matches(Object object);
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Condition> conditions = new ArrayList<>();
    private Comparator<Object> order;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, final String value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, final Integer value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, final Long value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, final Boolean value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, final Date value) {
        final Field field = Realm.findField(clazz, fieldName);
        conditions.add(new Condition() {
            @Override
            public boolean matches(Object object) {
                Date fieldValue = (Date) Realm.readField(field, object);
                return fieldValue != null && value != null && fieldValue.compareTo(value) >= 0;
            }
        });
        return this;
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, final Date value) {
        final Field field = Realm.findField(clazz, fieldName);
        conditions.add(new Condition() {
            @Override
            public boolean matches(Object object) {
                Date fieldValue = (Date) Realm.readField(field, object);
                return fieldValue != null && value != null && fieldValue.compareTo(value) <= 0;
            }
        });
        return this;
    }

    /**
     * Orders the results by a field; null values come first in ascending order.
     */
    public RealmQuery<E> sort(String fieldName, final Sort sortOrder) {
        final Field field = Realm.findField(clazz, fieldName);
        order = new Comparator<Object>() {
            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            public int compare(Object a, Object b) {
                Comparable x = (Comparable) Realm.readField(field, a);
                Comparable y = (Comparable) Realm.readField(field, b);
                int result;
                if (x == null) {
                    result = y == null ? 0 : -1;
                } else if (y == null) {
                    result = 1;
                } else {
                    result = x.compareTo(y);
                }
                return sortOrder == Sort.DESCENDING ? -result : result;
            }
        };
        return this;
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, matching());
    }

    public E findFirst() {
        List<E> found = matching();
        return found.isEmpty() ? null : found.get(0);
    }

    public long count() {
        return matching().size();
    }

    /**
     * The largest value of a numeric field among the matching objects, or null when none match.
     */
    public Number max(String fieldName) {
        // This returns whatever value the field read gives, while Realm returns a Long for any
        // integer field. A non-numeric field fails here with a ClassCastException only once a
        // match has a value, while Realm throws IllegalArgumentException.
        Field field = Realm.findField(clazz, fieldName);
        Number max = null;
        for (E object : matching()) {
            Number value = (Number) Realm.readField(field, object);
            if (value != null && (max == null || compareNumbers(value, max) > 0)) {
                max = value;
            }
        }
        return max;
    }

    private RealmQuery<E> equal(String fieldName, final Object value) {
        final Field field = Realm.findField(clazz, fieldName);
        conditions.add(new Condition() {
            @Override
            public boolean matches(Object object) {
                Object fieldValue = Realm.readField(field, object);
                return value == null ? fieldValue == null : value.equals(fieldValue);
            }
        });
        return this;
    }

    private List<E> matching() {
        realm.checkOpen();
        List<E> found = new ArrayList<>();
        for (RealmObject object : realm.table(clazz)) {
            boolean matches = true;
            for (Condition condition : conditions) {
                if (!condition.matches(object)) {
                    matches = false;
                    break;
                }
            }
            if (matches) {
                found.add(clazz.cast(object));
            }
        }
        if (order != null) {
            Collections.sort(found, order);
        }
        return found;
    }

    private static int compareNumbers(Number a, Number b) {
        if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
            return Double.compare(a.doubleValue(), b.doubleValue());
        }
        return Long.compare(a.longValue(), b.longValue());
    }
}
