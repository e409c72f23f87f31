// Stand-in for Realm Java's io.realm.RealmObject (the library's Android build loads only on a device).
package io.realm;

/**
 * Base class of the objects a Realm keeps. A subclass needs a public no-argument constructor,
 * and one field marked {@link io.realm.annotations.PrimaryKey} to be saved with
 * {@link Realm#copyToRealmOrUpdate(RealmObject)}.
 */
public abstract class RealmObject {
}
