/*
 * Holds a process state's name, scheme code and visible name through setters only, with equals and
 * hashCode over all three.
 */
package galmetro.workflow.core.runtime;

import java.util.Objects;

/**
 * A state a process can be set to; compares by value.
 */
public class WorkflowState {
    private String name;
    private String schemeCode;
    private String visibleName;

    public void setName(String name) {
        this.name = name;
    }

    public void setSchemeCode(String schemeCode) {
        this.schemeCode = schemeCode;
    }

    public void setVisibleName(String visibleName) {
        this.visibleName = visibleName;
    }

    /**
     * All three fields count, visibleName included, and Objects.equals treats two nulls as equal.
     * The instanceof test lets a subclass instance equal a base one.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof WorkflowState)) {
            return false;
        }
        WorkflowState other = (WorkflowState) o;
        return Objects.equals(name, other.name) && Objects.equals(schemeCode, other.schemeCode)
                && Objects.equals(visibleName, other.visibleName);
    }

    /**
     * Hashes the same three fields as equals, so equal states give equal hashes in sets and maps.
     */
    @Override
    public int hashCode() {
        return Objects.hash(name, schemeCode, visibleName);
    }
}
