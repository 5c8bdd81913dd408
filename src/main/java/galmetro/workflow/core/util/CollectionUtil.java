/*
 * Static helpers that test or filter-and-map a collection in one pass, in its iteration order,
 * through two one-method callback interfaces that a lambda can implement.
 */
package galmetro.workflow.core.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class CollectionUtil {

    public interface ItemCondition<T> {
        boolean check(T item);
    }

    public interface ItemTransformer<T, R> {
        R transform(T item);
    }

    /**
     * True when every item passes, so an empty collection gives true.
     */
    public static <T> boolean all(Collection<T> items, ItemCondition<T> condition) {
        // Stops at the first failing item, so the condition is never called on the items after it.
        for (T item : items) {
            if (!condition.check(item)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Transforms the items that pass the condition, keeping their order.
     */
    public static <T, R> Collection<R> select(Collection<T> items, ItemCondition<T> condition,
                                              ItemTransformer<T, R> transformer) {
        // Always a new list, empty when no item passes; the transformer runs only on passing items
        // and the input is left unchanged.
        List<R> result = new ArrayList<R>();
        for (T item : items) {
            if (condition.check(item)) {
                result.add(transformer.transform(item));
            }
        }
        return result;
    }

    private CollectionUtil() {
    }
}
