package galmetro.workflow.core.runtime;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import galmetro.workflow.persistence.PostgreSqlTestDataSource;
import galmetro.workflow.persistence.TestWorkflowRuntime;
import galmetro.workflow.persistence.WorkflowSqlProvider;

import org.junit.Assert;
import org.junit.Test;

/**
 * Saving a scheme again makes the processes of its code move to it before their commands are
 * listed.
 */
public class PostgreSqlSchemeUpdateTest {

    @Test
    public void processMovesToCurrentScheme() throws Exception {
        WorkflowSqlProvider provider = new WorkflowSqlProvider(PostgreSqlTestDataSource.get());
        WorkflowRuntime runtime = TestWorkflowRuntime.initDocumentRuntime(provider);
        String schemeCode = UUID.randomUUID().toString();
        TestProcessUtil.uploadProcessSchema(runtime, schemeCode, "/scheme.xml");
        UUID processId = UUID.randomUUID();
        runtime.createInstance(schemeCode, processId);
        UUID oldSchemeId = provider.getProcessSchemeByProcessId(processId).getId();

        try (InputStream stream = getClass().getResourceAsStream("/scheme.xml")) {
            String scheme = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
            provider.saveScheme(schemeCode, scheme.replace("StartToRoute", "Begin"));
        }
        Assert.assertTrue(provider.getProcessSchemeBySchemeId(oldSchemeId).isObsolete());

        TestProcessUtil.executeCommand(runtime, processId, "Begin", 1);
        TestProcessUtil.testCurrentStateAndActivity(runtime, processId, "State1");
        Assert.assertNotEquals(oldSchemeId, provider.getProcessSchemeByProcessId(processId).getId());
        TestProcessUtil.assertDeleted(runtime, processId);
    }
}
