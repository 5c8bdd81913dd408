/*
 * Carries one stored process-scheme row between the database and the provider:
 * WorkflowProcessSchemeDefinition fills it from a result set and reads its fields back in column
 * order, while WorkflowSqlProvider builds it from a SchemeDefinition and turns it back into one.
 */
package galmetro.workflow.persistence;

import java.util.UUID;

/**
 * A row of WorkflowProcessScheme: a scheme version that processes are made from.
 */
public class WorkflowProcessScheme {
    private UUID id;
    private String scheme;
    /**
     * The defining-parameter text the provider received with the scheme; lookups match on its
     * hash, not on this text.
     */
    private String definingParameters;
    /**
     * Set by the provider to the lowercase hex SHA-1 of definingParameters, 40 characters long, or
     * null when definingParameters is null.
     */
    private String definingParametersHash;
    private String schemeCode;
    /**
     * Mapped to the IsObsolete column; lookups that ask for IsObsolete = false leave rows flagged
     * here out.
     */
    private boolean obsolete;
    private String rootSchemeCode;
    private UUID rootSchemeId;
    /**
     * JSON text of the allowed-activity list; the provider serializes the list on save and reads
     * it back as a list of strings.
     */
    private String allowedActivities;
    private String startingTransition;

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getDefiningParameters() {
        return definingParameters;
    }

    public void setDefiningParameters(String definingParameters) {
        this.definingParameters = definingParameters;
    }

    public String getDefiningParametersHash() {
        return definingParametersHash;
    }

    public void setDefiningParametersHash(String definingParametersHash) {
        this.definingParametersHash = definingParametersHash;
    }

    public String getSchemeCode() {
        return schemeCode;
    }

    public void setSchemeCode(String schemeCode) {
        this.schemeCode = schemeCode;
    }

    public boolean isObsolete() {
        return obsolete;
    }

    public void setObsolete(boolean obsolete) {
        this.obsolete = obsolete;
    }

    public String getRootSchemeCode() {
        return rootSchemeCode;
    }

    public void setRootSchemeCode(String rootSchemeCode) {
        this.rootSchemeCode = rootSchemeCode;
    }

    public UUID getRootSchemeId() {
        return rootSchemeId;
    }

    public void setRootSchemeId(UUID rootSchemeId) {
        this.rootSchemeId = rootSchemeId;
    }

    public String getAllowedActivities() {
        return allowedActivities;
    }

    public void setAllowedActivities(String allowedActivities) {
        this.allowedActivities = allowedActivities;
    }

    public String getStartingTransition() {
        return startingTransition;
    }

    public void setStartingTransition(String startingTransition) {
        this.startingTransition = startingTransition;
    }
}
