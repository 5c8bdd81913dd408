package galmetro.workflow.persistence;

/**
 * A row of WorkflowScheme: the scheme text stored under a code.
 */
public class WorkflowScheme {
    private String code;
    private String scheme;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }
}
