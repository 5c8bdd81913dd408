/*
 * Checks what saving a scheme again under an existing code does to a process already running on
 * the old scheme. setUp uploads scheme.xml under a random code and starts one process.
 * saveSchemeReplacing then saves the same XML under that code with one piece of text replaced,
 * which renames a command or an activity. One test expects the old scheme to be marked obsolete
 * and the renamed command to run on a new scheme id. The other expects a command fetched before
 * the rename to be refused.
 */
package galmetro.workflow.core.runtime;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import galmetro.workflow.core.fault.InvalidCommandException;
import galmetro.workflow.persistence.PostgreSqlTestDataSource;
import galmetro.workflow.persistence.TestWorkflowRuntime;
import galmetro.workflow.persistence.WorkflowSqlProvider;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Saving a scheme again makes the processes of its code move to it before their commands are
 * listed.
 */
public class PostgreSqlSchemeUpdateTest {
    private WorkflowSqlProvider provider;
    private WorkflowRuntime runtime;
    private String schemeCode;
    private UUID processId;

    @Before
    public void setUp() throws Exception {
        provider = new WorkflowSqlProvider(PostgreSqlTestDataSource.get());
        runtime = TestWorkflowRuntime.initDocumentRuntime(provider);
        schemeCode = UUID.randomUUID().toString();
        TestProcessUtil.uploadProcessSchema(runtime, schemeCode, "/scheme.xml");
        processId = UUID.randomUUID();
        runtime.createInstance(schemeCode, processId);
    }

    private void saveSchemeReplacing(String name, String newName) throws Exception {
        // Reading the resource again, not the stored scheme, means each call starts from the
        // original text; String.replace changes every occurrence of name.
        try (InputStream stream = getClass().getResourceAsStream("/scheme.xml")) {
            String scheme = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
            provider.saveScheme(schemeCode, scheme.replace(name, newName));
        }
    }

    @Test
    public void processMovesToCurrentScheme() throws Exception {
        // The scheme id is taken before the save so that it can be compared with the process's
        // scheme id afterwards.
        UUID oldSchemeId = provider.getProcessSchemeByProcessId(processId).getId();
        saveSchemeReplacing("StartToRoute", "Begin");
        Assert.assertTrue(provider.getProcessSchemeBySchemeId(oldSchemeId).isObsolete());

        TestProcessUtil.executeCommand(runtime, processId, "Begin", 1);
        TestProcessUtil.testCurrentStateAndActivity(runtime, processId, "State1");
        Assert.assertNotEquals(oldSchemeId, provider.getProcessSchemeByProcessId(processId).getId());
        TestProcessUtil.assertDeleted(runtime, processId);
    }

    @Test
    public void commandOfAnActivityTheNewSchemeDropsIsRefused() throws Exception {
        // The command is fetched while the Draft activity still exists in the scheme, so it can be
        // used after the rename.
        WorkflowCommand start = TestProcessUtil.getCommand(runtime, processId, "StartToRoute", 1, "");
        saveSchemeReplacing("Draft", "Start");
        TestProcessUtil.assertNoCommands(runtime, processId, "");
        try {
            runtime.executeCommand(start, "", "");
            Assert.fail("the process is in no activity of its scheme");
        } catch (InvalidCommandException e) {
            TestProcessUtil.assertDeleted(runtime, processId);
        }
    }
}
