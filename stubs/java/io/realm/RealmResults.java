// Stand-in for Realm Java's io.realm.RealmResults (the library's Android build loads only on a device).
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * The objects a query found, in query order.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final List<E> items;

    RealmResults(Realm realm, List<E> items) {
        this.realm = realm;
        // The items are copied once, so this list does not follow later writes, unlike Realm's
        // live RealmResults.
        this.items = new ArrayList<>(items);
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    /**
     * Removes every found object from the Realm; needs a write transaction.
     * @return true when there was anything to remove
     */
    public boolean deleteAllFromRealm() {
        realm.checkWrite();
        if (items.isEmpty()) {
            return false;
        }
        for (E item : items) {
            realm.remove(item);
        }
        items.clear();
        return true;
    }
}
