/*
 * A stored process scheme: its id and code, the unparsed scheme of type T, root links, flags,
 * allowed activities and a starting transition. The defining parameters, as JSON text, are set
 * apart from the constructor. WorkflowBuilder sets them before saving a generated scheme and
 * deserializes them when it moves a process to a newer scheme.
 */
package galmetro.workflow.core.model;

import java.util.List;
import java.util.UUID;

/**
 * A process scheme: the scheme a code held when processes were made from it.
 */
public class SchemeDefinition<T> {
    private UUID id;
    private UUID rootSchemeId;
    private String schemeCode;
    private String rootSchemeCode;
    /**
     * The unparsed form handed to IWorkflowParser.parse; for XmlWorkflowParser this is a DOM
     * Document.
     */
    private T scheme;
    /**
     * When true, WorkflowBuilder.updateScheme moves a process to the current scheme of the same
     * code.
     */
    private boolean isObsolete;
    private boolean isDeterminingParametersChanged;
    /**
     * Kept as the given list object, not copied, so later changes made through the caller's
     * reference show here.
     */
    private List<String> allowedActivities;
    private String startingTransition;
    /**
     * Null until setDefiningParameters is called, because the constructor does not take it.
     */
    private String definingParameters;

    public SchemeDefinition(UUID id, UUID rootSchemeId, String schemeCode, String rootSchemeCode, T scheme,
                            boolean isObsolete, boolean isDeterminingParametersChanged,
                            List<String> allowedActivities, String startingTransition) {
        this.id = id;
        this.rootSchemeId = rootSchemeId;
        this.schemeCode = schemeCode;
        this.rootSchemeCode = rootSchemeCode;
        this.scheme = scheme;
        this.isObsolete = isObsolete;
        this.isDeterminingParametersChanged = isDeterminingParametersChanged;
        this.allowedActivities = allowedActivities;
        this.startingTransition = startingTransition;
    }

    public UUID getId() {
        return id;
    }

    public UUID getRootSchemeId() {
        return rootSchemeId;
    }

    public String getSchemeCode() {
        return schemeCode;
    }

    public String getRootSchemeCode() {
        return rootSchemeCode;
    }

    public T getScheme() {
        return scheme;
    }

    public boolean isObsolete() {
        return isObsolete;
    }

    public boolean isDeterminingParametersChanged() {
        return isDeterminingParametersChanged;
    }

    public List<String> getAllowedActivities() {
        return allowedActivities;
    }

    public String getStartingTransition() {
        return startingTransition;
    }

    public String getDefiningParameters() {
        return definingParameters;
    }

    public void setDefiningParameters(String definingParameters) {
        this.definingParameters = definingParameters;
    }
}
