/*
 * Tracks a set of approver ids, each mapped to whether that approver has approved yet. The varargs
 * constructor registers ids as not approved, approve marks one, and reset clears every mark.
 * isApproved hands CollectionUtil.all a condition that returns each value as it is.
 * getAvailiableApprovers hands CollectionUtil.select a condition that keeps entries still false
 * and a transformer that maps them to their ids.
 */
package business;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import galmetro.workflow.core.util.CollectionUtil;

public class Approvers {
    private Map<String, Boolean> approversDictionary = new HashMap<String, Boolean>();

    public Approvers() {
    }

    /**
     * Repeated ids collapse into one entry, so new Approvers("a", "a") tracks one approver.
     */
    public Approvers(String... ids) {
        this();
        for (String id : ids) {
            approversDictionary.put(id, Boolean.FALSE);
        }
    }

    @JsonIgnore
    public boolean isApproved() {
        return CollectionUtil.all(approversDictionary.values(), new CollectionUtil.ItemCondition<Boolean>() {
            @Override
            public boolean check(Boolean v) {
                return v;
            }
        });
    }

    /**
     * An id not passed to the constructor is added as a new entry already set to true.
     */
    public void approve(String id) {
        approversDictionary.put(id, true);
    }

    public void reset() {
        // Replacing values of existing keys does not change the map's structure, so this loop over
        // keySet can call put.
        for (String k : approversDictionary.keySet()) {
            approversDictionary.put(k, false);
        }
    }

    public List<String> getAvailiableApprovers() {
        Collection<String> collection = CollectionUtil.select(approversDictionary.entrySet(),
                new CollectionUtil.ItemCondition<Map.Entry<String, Boolean>>() {
                    @Override
                    public boolean check(Map.Entry<String, Boolean> s) {
                        return !s.getValue();
                    }
                },
                new CollectionUtil.ItemTransformer<Map.Entry<String, Boolean>, String>() {
                    @Override
                    public String transform(Map.Entry<String, Boolean> s) {
                        return s.getKey();
                    }
                });
        return new ArrayList<String>(collection);
    }

    @Override
    public String toString() {
        return "Approvers(approversDictionary=" + getApproversDictionary() + ")";
    }

    public Map<String, Boolean> getApproversDictionary() {
        return this.approversDictionary;
    }
}
