/*
 * Abstract JUnit 4 suite that any WorkflowDocumentProvider implementation can reuse by subclassing
 * it and supplying getProvider. Before each test, setUp obtains a provider and initializes it with
 * a new WorkflowRuntime. Each test then calls the provider directly, mostly on an in-memory
 * ProcessInstance from getProcessInstance or a SchemeDefinition from getSchemeDefinition. Most
 * tests call initializeProcess first so that later calls can find the process. The negative tests
 * skip that step or use random ids that were never stored, and they declare the exception they
 * expect. Schemes are saved as XML text and read back through generate as DOM Documents.
 */
package galmetro.workflow.persistence;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import galmetro.workflow.core.fault.ProcessNotFoundException;
import galmetro.workflow.core.fault.SchemeNotFoundException;
import galmetro.workflow.core.fault.StatusNotDefinedException;
import galmetro.workflow.core.model.ActivityDefinition;
import galmetro.workflow.core.model.DefaultDefinitions;
import galmetro.workflow.core.model.ParameterDefinition;
import galmetro.workflow.core.model.ParameterDefinitionWithValue;
import galmetro.workflow.core.model.ProcessDefinition;
import galmetro.workflow.core.model.ProcessInstance;
import galmetro.workflow.core.model.SchemeDefinition;
import galmetro.workflow.core.model.TransitionClassifier;
import galmetro.workflow.core.model.TransitionDefinition;
import galmetro.workflow.core.persistence.ProcessStatus;
import galmetro.workflow.core.provider.WorkflowDocumentProvider;
import galmetro.workflow.core.runtime.TimerToExecute;
import galmetro.workflow.core.runtime.WorkflowRuntime;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * <p>
 * ProviderTest
 * Basic tests for workflow `Persistence provider`
 */
@SuppressWarnings({"FieldCanBeLocal", "UnnecessaryLocalVariable"})
public abstract class ProviderTest<T extends WorkflowDocumentProvider> {

    // Builds a process that is not yet stored: one definition whose single activity,
    // "startActivity", is marked initial and also set as the current activity, plus a random root
    // process id. Its ids are random, so no two calls collide, and it exists in the provider only
    // after initializeProcess.
    private static ProcessInstance getProcessInstance() {
        ProcessDefinition processDefinition = new ProcessDefinition();
        ActivityDefinition activityDefinition = new ActivityDefinition();
        activityDefinition.setName("startActivity");
        activityDefinition.setInitial(true);
        processDefinition.getActivities().add(activityDefinition);
        ProcessInstance processInstance = ProcessInstance.create(UUID.randomUUID(), UUID.randomUUID(), processDefinition, false, false);
        processInstance.setCurrentActivityName(activityDefinition.getName());
        processInstance.setRootProcessId(UUID.randomUUID());
        return processInstance;
    }

    // Assigned anew by setUp, which JUnit runs before every test, so no test sees another test's
    // provider object.
    protected T provider;

    // Subclasses return the concrete provider under test; setUp calls it once per test.
    protected abstract T getProvider();

    @Before
    public void setUp() {
        provider = getProvider();
        // The runtime gets a random id, and init must run before any provider call in the tests.
        WorkflowRuntime runtime = new WorkflowRuntime(UUID.randomUUID());
        provider.init(runtime);
    }

    @Test
    public void initializeProcess() {
        ProcessInstance processInstance = getProcessInstance();
        provider.initializeProcess(processInstance);
    }

    @Test
    public void bindProcessToNewScheme() throws ProcessNotFoundException {
        ProcessInstance processInstance = getProcessInstance();
        provider.initializeProcess(processInstance);
        provider.bindProcessToNewScheme(processInstance);
        // Binds the same stored process a second time through the overload that takes a flag, here
        // true; the test passes if neither call throws.
        provider.bindProcessToNewScheme(processInstance, true);
    }

    @Test(expected = ProcessNotFoundException.class)
    public void bindProcessToNewSchemeNotFound() throws ProcessNotFoundException {
        // The instance is never passed to initializeProcess, so the provider has no such process
        // and must throw ProcessNotFoundException.
        provider.bindProcessToNewScheme(getProcessInstance());
    }

    @Test
    public void fillProcessParameters() {
        ProcessInstance processInstance = getProcessInstance();
        ProcessDefinition processDefinition = processInstance.getProcessScheme();
        // Adds every default parameter with a null value so that the three fill calls below have
        // parameters to work on; the process is stored first because they run against a persisted
        // instance.
        for (ParameterDefinition parameterDefinition : DefaultDefinitions.DEFAULT_PARAMETERS) {
            processDefinition.getParameters().add(new ParameterDefinitionWithValue(parameterDefinition, null));
        }
        provider.initializeProcess(processInstance);
        provider.fillSystemProcessParameters(processInstance);
        provider.fillProcessParameters(processInstance);
        provider.fillPersistedProcessParameters(processInstance);
    }

    @Test
    public void isProcessExists() {
        // A freshly generated UUID was never stored, so the provider must report that it does not
        // exist.
        Assert.assertFalse(provider.isProcessExists(UUID.randomUUID()));
    }

    @Test
    public void getInstanceStatus() {
        // An unknown id must map to the NotFound status rather than null or an exception.
        Assert.assertEquals(ProcessStatus.NotFound, provider.getInstanceStatus(UUID.randomUUID()));
    }

    @Test(expected = StatusNotDefinedException.class)
    public void setWorkflowIdledStatusNotDefined() {
        // Unlike setWorkflowStatus, no setWorkflowInitialized call comes before setWorkflowIdled
        // here, and the test expects StatusNotDefinedException for that order.
        ProcessInstance processInstance = getProcessInstance();
        provider.initializeProcess(processInstance);
        // we have no Idled state
        provider.setWorkflowIdled(processInstance);
    }

    @Test
    public void setWorkflowStatus() {
        ProcessInstance processInstance = getProcessInstance();
        provider.initializeProcess(processInstance);
        // The statuses are set in the order Initialized, Idled, Finalized, and each one is read
        // back through getInstanceStatus straight after it is set.
        provider.setWorkflowInitialized(processInstance);
        Assert.assertEquals(ProcessStatus.Initialized, provider.getInstanceStatus(processInstance.getProcessId()));
        provider.setWorkflowIdled(processInstance);
        Assert.assertEquals(ProcessStatus.Idled, provider.getInstanceStatus(processInstance.getProcessId()));
        provider.setWorkflowFinalized(processInstance);
        Assert.assertEquals(ProcessStatus.Finalized, provider.getInstanceStatus(processInstance.getProcessId()));
    }

    @Test
    public void globalParameters() {
        // A random type keeps this parameter the only one under that type, which is what lets the
        // size check below expect exactly 1.
        String type = UUID.randomUUID().toString();
        String name = UUID.randomUUID().toString();
        UUID value = UUID.randomUUID();
        provider.saveGlobalParameter(type, name, value);
        UUID loadedValue = provider.loadGlobalParameter(type, name, UUID.class);
        Assert.assertEquals(value, loadedValue);
        Collection<UUID> values = provider.loadGlobalParameters(type, UUID.class);
        Assert.assertEquals(1, values.size());
        Assert.assertEquals(loadedValue, values.iterator().next());
        // Deletes by type and name, then the whole type; nothing is asserted afterwards, so these
        // calls only have to not throw.
        provider.deleteGlobalParameters(type, name);
        provider.deleteGlobalParameters(type);
    }

    @Test
    public void process() {
        ProcessInstance processInstance = getProcessInstance();
        provider.initializeProcess(processInstance);
        provider.deleteProcess(processInstance.getProcessId());
    }

    @Test
    public void timer() {
        ProcessInstance processInstance = getProcessInstance();
        provider.initializeProcess(processInstance);
        String timerName = UUID.randomUUID().toString();
        // truncated to whole seconds
        Date timerDate = new Date((System.currentTimeMillis() / 1000L) * 1000L);
        // The same timer name is registered twice, first with the flag true and then false.
        provider.registerTimer(processInstance.getProcessId(), timerName, timerDate, true);
        provider.registerTimer(processInstance.getProcessId(), timerName, timerDate, false);
        // The timer is dated now rather than in the future, and the test expects at least one
        // timer to be due.
        Assert.assertNotNull(provider.getCloseExecutionDateTime());
        Collection<TimerToExecute> timerToExecutes = provider.getTimersToExecute();
        Assert.assertNotNull(timerToExecutes);
        Assert.assertFalse(timerToExecutes.isEmpty());
        // Both clearTimers calls use a random process id that has no timers, once with an empty
        // ignore list and once with three random names; they only have to not throw.
        provider.clearTimers(UUID.randomUUID(), Collections.emptyList());
        List<String> timersIgnoreList = new ArrayList<>();
        timersIgnoreList.add(UUID.randomUUID().toString());
        timersIgnoreList.add(UUID.randomUUID().toString());
        timersIgnoreList.add(UUID.randomUUID().toString());
        provider.clearTimers(UUID.randomUUID(), timersIgnoreList);
        provider.clearTimersIgnore();
        // Finally clears the timers of the process that was actually registered above.
        provider.clearTimer(processInstance.getProcessId());
    }

    @Test
    public void persistenceParameters() {
        ProcessInstance processInstance = getProcessInstance();
        provider.initializeProcess(processInstance);
        provider.savePersistenceParameters(processInstance);
    }

    @Test
    public void updatePersistenceState() throws Exception {
        ProcessInstance processInstance = getProcessInstance();
        provider.initializeProcess(processInstance);
        // The transition joins two fresh activities, each with a random name and state, and uses
        // the Direct classifier.
        TransitionDefinition transitionDefinition = new TransitionDefinition();
        transitionDefinition.setName(UUID.randomUUID().toString());
        transitionDefinition.setTo(getActivityDefinition());
        transitionDefinition.setFrom(getActivityDefinition());
        transitionDefinition.setClassifier(TransitionClassifier.Direct);
        provider.updatePersistenceState(processInstance, transitionDefinition);
    }

    @Test(expected = IllegalArgumentException.class)
    public void schemeException() {
        Map<String, Object> defParams = new HashMap<>();
        // An empty-string key in the defining parameters must make generate throw
        // IllegalArgumentException, so the assertion below is never reached in a passing run.
        defParams.put("", "");
        Document document = provider.generate(UUID.randomUUID().toString(), UUID.randomUUID(), defParams);
        Assert.assertNotNull(document);
    }

    @Test(expected = SchemeNotFoundException.class)
    public void schemeNotFoundException() {
        Map<String, Object> defParams = new HashMap<>();
        // The random code was never saved with saveScheme, so generate has no scheme to find.
        Document document = provider.generate(UUID.randomUUID().toString(), UUID.randomUUID(), defParams);
        Assert.assertNotNull(document);
    }

    @Test
    public void scheme() throws SQLException {
        String code = UUID.randomUUID().toString();
        String scheme = "<xml/>";
        // Saving twice under the same code must replace the text: the first generate returns root
        // element "xml", the second returns "wow".
        provider.saveScheme(code, scheme);
        Document document = provider.generate(code, UUID.randomUUID(), new HashMap<>());
        Assert.assertNotNull(document);
        Assert.assertEquals("xml", document.getDocumentElement().getNodeName());
        scheme = "<wow/>";
        provider.saveScheme(code, scheme);
        document = provider.generate(code, UUID.randomUUID(), new HashMap<>());
        Assert.assertEquals("wow", document.getDocumentElement().getNodeName());
    }

    @Test(expected = SchemeNotFoundException.class)
    public void getProcessSchemeBySchemeIdException() {
        provider.getProcessSchemeBySchemeId(UUID.randomUUID());
    }

    @Test
    public void processScheme() {
        SchemeDefinition<Document> schemeDefinition = getSchemeDefinition();
        // Gives the scheme non-null defining parameters before it is saved.
        schemeDefinition.setDefiningParameters("test");
        provider.saveScheme(schemeDefinition);
        SchemeDefinition<Document> temp = provider.getProcessSchemeBySchemeId(schemeDefinition.getId());
        Assert.assertNotNull(temp);
        Assert.assertFalse(temp.isObsolete());
        Assert.assertEquals(schemeDefinition.getSchemeCode(), temp.getSchemeCode());
        Assert.assertEquals(schemeDefinition.getAllowedActivities().size(), temp.getAllowedActivities().size());
        // Allowed activities must come back in the same order, so they are compared by index, not
        // as a set.
        int i = 0;
        for (String activity : schemeDefinition.getAllowedActivities()) {
            Assert.assertEquals(activity, temp.getAllowedActivities().get(i++));
        }
        // After setSchemeIsObsolete is called with the scheme code, a reload by id must report
        // obsolete.
        provider.setSchemeIsObsolete(schemeDefinition.getSchemeCode());
        temp = provider.getProcessSchemeBySchemeId(schemeDefinition.getId());
        Assert.assertTrue(temp.isObsolete());
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("xx", "yy");
        // The overload that also takes parameters is applied to the same code and must leave the
        // scheme obsolete.
        provider.setSchemeIsObsolete(schemeDefinition.getSchemeCode(), parameters);
        temp = provider.getProcessSchemeBySchemeId(schemeDefinition.getId());
        Assert.assertTrue(temp.isObsolete());
        Assert.assertNotNull(temp.getDefiningParameters());
        // Looks the scheme up again by code, defining parameters and root scheme id, with the flag
        // false, and expects a result.
        SchemeDefinition<Document> sd = provider.getProcessSchemeWithParameters(temp.getSchemeCode(), temp.getDefiningParameters(),
                temp.getRootSchemeId(), false);
        Assert.assertNotNull(sd);
    }

    @Test(expected = ProcessNotFoundException.class)
    public void getProcessSchemeByProcessIdException() {
        // No process has this random id, so ProcessNotFoundException is expected.
        provider.getProcessSchemeByProcessId(UUID.randomUUID());
    }

    @Test
    public void getProcessSchemeByProcessId() {
        SchemeDefinition<Document> schemeDefinition = getSchemeDefinition();
        // Random defining parameters, so this definition cannot match one saved by another test.
        schemeDefinition.setDefiningParameters(UUID.randomUUID().toString());
        provider.saveScheme(schemeDefinition);
        ProcessInstance processInstance = getProcessInstance();
        processInstance.setSchemeId(schemeDefinition.getId());
        // Also stores raw scheme text whose code is the scheme id string and whose content is a
        // random string.
        provider.saveScheme(processInstance.getSchemeId().toString(), UUID.randomUUID().toString());
        provider.initializeProcess(processInstance);
        SchemeDefinition<Document> temp = provider.getProcessSchemeByProcessId(processInstance.getProcessId());
        Assert.assertNotNull(temp);
        // The loaded scheme must carry the same determining-parameters-changed flag as the
        // instance that was stored.
        Assert.assertEquals(processInstance.isDeterminingParametersChanged(), temp.isDeterminingParametersChanged());
    }

    // Saves "<test/>" under a random code and generates its Document with empty parameters. It
    // then wraps the result in a new SchemeDefinition with random ids, three random allowed
    // activity names and "startingTransition". It is protected, so subclasses can supply a
    // different definition.
    protected SchemeDefinition<Document> getSchemeDefinition() {
        String scheme = "<test/>";
        String code = UUID.randomUUID().toString();
        provider.saveScheme(code, scheme);
        Map<String, Object> defParams = new HashMap<>();
        Document document = provider.generate(code, UUID.randomUUID(), defParams);
        List<String> allowedActivities = new ArrayList<>();
        allowedActivities.add(UUID.randomUUID().toString());
        allowedActivities.add(UUID.randomUUID().toString());
        allowedActivities.add(UUID.randomUUID().toString());
        return new SchemeDefinition<>(UUID.randomUUID(), UUID.randomUUID(), code, UUID.randomUUID().toString(),
                document, false, false, allowedActivities, "startingTransition");
    }

    // An activity with a random name and state; it is not marked initial.
    private ActivityDefinition getActivityDefinition() {
        ActivityDefinition activityDefinition = new ActivityDefinition();
        activityDefinition.setName(UUID.randomUUID().toString());
        activityDefinition.setState(UUID.randomUUID().toString());
        return activityDefinition;
    }

}
