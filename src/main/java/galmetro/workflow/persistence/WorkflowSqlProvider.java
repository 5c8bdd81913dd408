/*
 * Implements the workflow runtime's document provider on top of a JDBC DataSource. It stores
 * process instances, statuses, persisted parameters, timers, transition history, scheme texts,
 * built process schemes and global parameters, using one table definition per table. JDBC failures
 * surface as WorkflowException, and only getTimersToExecute groups its statements into one
 * explicit transaction. Methods that load a process row by id raise ProcessNotFoundException when
 * initializeProcess has not stored that row. Scheme XML is parsed from text and serialized back to
 * text here, and defining parameters are matched by their SHA-1 hash.
 */
package galmetro.workflow.persistence;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.sql.DataSource;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import galmetro.workflow.core.fault.ProcessNotFoundException;
import galmetro.workflow.core.fault.SchemeNotFoundException;
import galmetro.workflow.core.fault.StatusNotDefinedException;
import galmetro.workflow.core.fault.WorkflowException;
import galmetro.workflow.core.model.DefaultDefinitions;
import galmetro.workflow.core.model.ParameterDefinition;
import galmetro.workflow.core.model.ParameterDefinitionWithValue;
import galmetro.workflow.core.model.ParameterPurpose;
import galmetro.workflow.core.model.ProcessInstance;
import galmetro.workflow.core.model.SchemeDefinition;
import galmetro.workflow.core.model.TransitionDefinition;
import galmetro.workflow.core.persistence.ProcessStatus;
import galmetro.workflow.core.provider.WorkflowDocumentProvider;
import galmetro.workflow.core.runtime.TimerToExecute;
import galmetro.workflow.core.runtime.WorkflowRuntime;
import galmetro.workflow.core.util.JsonUtil;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Keeps processes, their statuses, persisted parameters, timers, history, schemes and global
 * parameters in the tables of workflow-postgresql.sql. Each call takes its own connection.
 */
public class WorkflowSqlProvider implements WorkflowDocumentProvider {
    /**
     * Supplies a new connection for each call; try-with-resources closes the connection before the
     * method returns.
     */
    private final DataSource dataSource;
    private final WorkflowSchemeDefinition schemes = new WorkflowSchemeDefinition();
    private final WorkflowProcessSchemeDefinition processSchemes = new WorkflowProcessSchemeDefinition();
    private final WorkflowProcessInstanceDefinition processes = new WorkflowProcessInstanceDefinition();
    private final WorkflowProcessInstanceStatusDefinition statuses = new WorkflowProcessInstanceStatusDefinition();
    private final WorkflowProcessInstancePersistenceDefinition persistedParameters =
            new WorkflowProcessInstancePersistenceDefinition();
    private final WorkflowProcessTimerDefinition timers = new WorkflowProcessTimerDefinition();
    private final WorkflowProcessTransitionHistoryDefinition history = new WorkflowProcessTransitionHistoryDefinition();
    private final WorkflowGlobalParameterDefinition globalParameters = new WorkflowGlobalParameterDefinition();
    /**
     * Set by init and null before that; only registerTimer reads it, to refresh the timer manager.
     */
    private WorkflowRuntime runtime;

    public WorkflowSqlProvider(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void init(WorkflowRuntime runtime) {
        this.runtime = runtime;
    }

    @Override
    public void initializeProcess(ProcessInstance processInstance) {
        // Copies the instance's current activity and state, scheme, parent and root ids, starting
        // transition and determining-parameters flag into a new row. This method only inserts and
        // never updates.
        WorkflowProcessInstance process = new WorkflowProcessInstance();
        process.setId(processInstance.getProcessId());
        process.setActivityName(processInstance.getCurrentActivityName());
        process.setStateName(processInstance.getCurrentState());
        process.setSchemeId(processInstance.getSchemeId());
        process.setParentProcessId(processInstance.getParentProcessId());
        process.setRootProcessId(processInstance.getRootProcessId());
        process.setStartingTransition(processInstance.getStartingTransition());
        process.setDeterminingParametersChanged(processInstance.isDeterminingParametersChanged());
        try (Connection connection = dataSource.getConnection()) {
            processes.insert(connection, process);
        } catch (SQLException e) {
            throw new WorkflowException(e);
        }
    }

    @Override
    public void bindProcessToNewScheme(ProcessInstance processInstance) {
        // Delegates without resetting the determining-parameters flag.
        bindProcessToNewScheme(processInstance, false);
    }

    @Override
    public void bindProcessToNewScheme(ProcessInstance processInstance, boolean resetIsDeterminingParametersChanged) {
        try (Connection connection = dataSource.getConnection()) {
            // Loads the stored row and changes only the scheme id and, when asked, the flag; every
            // other column is written back unchanged.
            WorkflowProcessInstance process = getProcess(connection, processInstance.getProcessId());
            process.setSchemeId(processInstance.getSchemeId());
            if (resetIsDeterminingParametersChanged) {
                process.setDeterminingParametersChanged(false);
            }
            processes.update(connection, process);
        } catch (SQLException e) {
            throw new WorkflowException(e);
        }
    }

    @Override
    public void fillProcessParameters(ProcessInstance processInstance) {
        // Starts from the scheme defaults: a parameter that carries a value uses that value, and
        // any other non-system parameter gets its initial value deserialized to its type.
        for (ParameterDefinition parameter : processInstance.getProcessScheme().getParameters()) {
            if (parameter.getPurpose() != ParameterPurpose.System) {
                processInstance.setParameter(parameter.getName(), parameter instanceof ParameterDefinitionWithValue
                        ? ((ParameterDefinitionWithValue) parameter).getValue()
                        : JsonUtil.deserialize(parameter.getInitialValue(), parameter.getType()));
            }
        }
        // The order matters: system values from the process row come next and persisted values
        // come last, so a stored persistence value replaces the default set above.
        fillSystemProcessParameters(processInstance);
        fillPersistedProcessParameters(processInstance);
    }

    @Override
    public void fillPersistedProcessParameters(ProcessInstance processInstance) {
        try (Connection connection = dataSource.getConnection()) {
            for (WorkflowProcessInstancePersistence row
                    : persistedParameters.selectByProcessId(connection, processInstance.getProcessId())) {
                // Stored rows whose name the scheme no longer defines, or defines with another
                // purpose, are skipped.
                ParameterDefinition parameter = processInstance.getProcessScheme().findParameter(row.getParameterName());
                if (parameter != null && parameter.getPurpose() == ParameterPurpose.Persistence) {
                    processInstance.setParameter(parameter.getName(),
                            JsonUtil.deserialize(row.getValue(), parameter.getType()));
                }
            }
        } catch (SQLException e) {
            throw new WorkflowException(e);
        }
    }

    @Override
    public void fillSystemProcessParameters(ProcessInstance processInstance) {
        try (Connection connection = dataSource.getConnection()) {
            WorkflowProcessInstance process = getProcess(connection, processInstance.getProcessId());
            processInstance.setCurrentActivityName(process.getActivityName());
            processInstance.setCurrentState(process.getStateName());
            processInstance.setParentProcessId(process.getParentProcessId());
            processInstance.setRootProcessId(process.getRootProcessId());
            processInstance.setStartingTransition(process.getStartingTransition());
            // A stored parent id is the only thing used to mark the instance as a subprocess.
            processInstance.setSubprocess(process.getParentProcessId() != null);
        } catch (SQLException e) {
            throw new WorkflowException(e);
        }
    }

    @Override
    public void savePersistenceParameters(ProcessInstance processInstance) {
        try (Connection connection = dataSource.getConnection()) {
            // Stored rows are indexed by parameter name, so one select serves every persistence
            // parameter; if a name repeats, the last row read wins.
            Map<String, WorkflowProcessInstancePersistence> stored = new HashMap<>();
            for (WorkflowProcessInstancePersistence row
                    : persistedParameters.selectByProcessId(connection, processInstance.getProcessId())) {
                stored.put(row.getParameterName(), row);
            }
            // Only persistence-purpose parameters are written; stored rows with names outside that
            // set are left as they are.
            for (ParameterDefinition parameter : processInstance.getProcessScheme().getParameters()) {
                if (parameter.getPurpose() != ParameterPurpose.Persistence) {
                    continue;
                }
                Object value = processInstance.getParameter(parameter.getName());
                WorkflowProcessInstancePersistence row = stored.get(parameter.getName());
                // A null value deletes the stored row instead of storing null, so a later fill
                // leaves the scheme default in place.
                if (value == null) {
                    if (row != null) {
                        persistedParameters.delete(connection, row.getId());
                    }
                } else if (row != null) {
                    row.setValue(JsonUtil.serialize(value));
                    persistedParameters.update(connection, row);
                } else {
                    row = new WorkflowProcessInstancePersistence();
                    // New rows get a random id; the value is kept as JSON text and deserialized
                    // with the parameter's type when it is read back.
                    row.setId(UUID.randomUUID());
                    row.setProcessId(processInstance.getProcessId());
                    row.setParameterName(parameter.getName());
                    row.setValue(JsonUtil.serialize(value));
                    persistedParameters.insert(connection, row);
                }
            }
        } catch (SQLException e) {
            throw new WorkflowException(e);
        }
    }

    @Override
    public void setWorkflowInitialized(ProcessInstance processInstance) {
        try (Connection connection = dataSource.getConnection()) {
            WorkflowProcessInstanceStatus status = status(processInstance, ProcessStatus.Initialized);
            // Updates first and inserts only when no status row existed, so this works both for a
            // new process and for one being initialized again.
            if (statuses.update(connection, status) == 0) {
                statuses.insert(connection, status);
            }
        } catch (SQLException e) {
            throw new WorkflowException(e);
        }
    }

    @Override
    public void setWorkflowIdled(ProcessInstance processInstance) {
        updateStatus(processInstance, ProcessStatus.Idled);
    }

    @Override
    public void setWorkflowFinalized(ProcessInstance processInstance) {
        updateStatus(processInstance, ProcessStatus.Finalized);
    }

    /**
     * Unlike initialization, this never inserts: a process without a status row gets
     * StatusNotDefinedException.
     */
    private void updateStatus(ProcessInstance processInstance, ProcessStatus processStatus) {
        try (Connection connection = dataSource.getConnection()) {
            if (statuses.update(connection, status(processInstance, processStatus)) == 0) {
                throw new StatusNotDefinedException("Process " + processInstance.getProcessId() + " has no status");
            }
        } catch (SQLException e) {
            throw new WorkflowException(e);
        }
    }

    private static WorkflowProcessInstanceStatus status(ProcessInstance processInstance, ProcessStatus processStatus) {
        WorkflowProcessInstanceStatus status = new WorkflowProcessInstanceStatus();
        status.setId(processInstance.getProcessId());
        // The enum name is stored as text, and getInstanceStatus turns it back into the enum with
        // valueOf.
        status.setStatus(processStatus.name());
        return status;
    }

    @Override
    public void updatePersistenceState(ProcessInstance processInstance, TransitionDefinition transition) {
        try (Connection connection = dataSource.getConnection()) {
            // The process row moves to the transition's target activity and state before the
            // history row is written on the same connection.
            WorkflowProcessInstance process = getProcess(connection, processInstance.getProcessId());
            process.setActivityName(transition.getTo().getName());
            process.setStateName(transition.getTo().getState());
            processes.update(connection, process);

            WorkflowProcessTransitionHistory row = new WorkflowProcessTransitionHistory();
            row.setId(UUID.randomUUID());
            row.setProcessId(processInstance.getProcessId());
            // Objects.toString with a null default stores an absent identity as SQL NULL instead
            // of the text "null".
            row.setExecutorIdentityId(Objects.toString(
                    processInstance.getParameter(DefaultDefinitions.IDENTITY_ID), null));
            row.setActorIdentityId(Objects.toString(
                    processInstance.getParameter(DefaultDefinitions.IMPERSONATED_IDENTITY_ID), null));
            row.setFromActivityName(transition.getFrom().getName());
            row.setFromStateName(transition.getFrom().getState());
            row.setToActivityName(transition.getTo().getName());
            row.setToStateName(transition.getTo().getState());
            row.setTransitionClassifier(transition.getClassifier().name());
            row.setTriggerName(transition.getTriggerName());
            // The recorded time is the moment this call runs, not a time taken from the
            // transition.
            row.setTransitionTime(new Date());
            row.setFinalised(transition.getTo().isFinal());
            history.insert(connection, row);
        } catch (SQLException e) {
            throw new WorkflowException(e);
        }
    }

    @Override
    public boolean isProcessExists(UUID processId) {
        try (Connection connection = dataSource.getConnection()) {
            // Existence is judged by the process row alone, not by its status row.
            return processes.selectByKey(connection, processId) != null;
        } catch (SQLException e) {
            throw new WorkflowException(e);
        }
    }

    @Override
    public ProcessStatus getInstanceStatus(UUID processId) {
        try (Connection connection = dataSource.getConnection()) {
            WorkflowProcessInstanceStatus status = statuses.selectByKey(connection, processId);
            // A missing status row maps to NotFound; stored text that names no ProcessStatus
            // constant makes valueOf throw IllegalArgumentException.
            return status == null ? ProcessStatus.NotFound : ProcessStatus.valueOf(status.getStatus());
        } catch (SQLException e) {
            throw new WorkflowException(e);
        }
    }

    @Override
    public List<UUID> getSubprocessIds(UUID parentProcessId) {
        try (Connection connection = dataSource.getConnection()) {
            List<UUID> ids = new ArrayList<>();
            // Collects just the ids of the rows returned for that parent, in the order the query
            // returns them.
            for (WorkflowProcessInstance process : processes.selectByParentProcessId(connection, parentProcessId)) {
                ids.add(process.getId());
            }
            return ids;
        } catch (SQLException e) {
            throw new WorkflowException(e);
        }
    }

    @Override
    public void deleteProcess(UUID processId) {
        try (Connection connection = dataSource.getConnection()) {
            // Removes the process row first, then its status, persisted parameters, timers and
            // history, one statement at a time; an SQLException stops the sequence at the
            // statement that failed.
            processes.delete(connection, processId);
            statuses.delete(connection, processId);
            persistedParameters.deleteByProcessId(connection, processId);
            timers.deleteByProcessId(connection, processId);
            history.deleteByProcessId(connection, processId);
        } catch (SQLException e) {
            throw new WorkflowException(e);
        }
    }

    @Override
    public void registerTimer(UUID processId, String name, Date nextExecutionDateTime, boolean notOverrideIfExists) {
        try (Connection connection = dataSource.getConnection()) {
            // Timers are keyed by process and name. A new pair is inserted with its ignore flag
            // unset, while an existing timer is rescheduled and unflagged only when overriding is
            // allowed.
            WorkflowProcessTimer timer = timers.selectByProcessIdAndName(connection, processId, name);
            if (timer == null) {
                timer = new WorkflowProcessTimer();
                timer.setId(UUID.randomUUID());
                timer.setProcessId(processId);
                timer.setName(name);
                timer.setNextExecutionDateTime(nextExecutionDateTime);
                timers.insert(connection, timer);
            } else if (!notOverrideIfExists) {
                timer.setNextExecutionDateTime(nextExecutionDateTime);
                // Clearing the flag makes a timer already claimed by getTimersToExecute eligible
                // again at its new time.
                timer.setIgnore(false);
                timers.update(connection, timer);
            }
        } catch (SQLException e) {
            throw new WorkflowException(e);
        }
        // Runs after the connection is closed, and is skipped before init or when the runtime has
        // no timer manager.
        if (runtime != null && runtime.getTimerManager() != null) {
            runtime.getTimerManager().refresh();
        }
    }

    @Override
    public void clearTimers(UUID processId, List<String> timersIgnoreList) {
        try (Connection connection = dataSource.getConnection()) {
            // Timers named in the list survive; an empty list removes every timer of the process.
            timers.deleteByProcessId(connection, processId, timersIgnoreList);
        } catch (SQLException e) {
            throw new WorkflowException(e);
        }
    }

    @Override
    public void clearTimersIgnore() {
        try (Connection connection = dataSource.getConnection()) {
            // Unflags every claimed timer at once, so each of them becomes due again by its stored
            // time.
            timers.clearTimersIgnore(connection);
        } catch (SQLException e) {
            throw new WorkflowException(e);
        }
    }

    @Override
    public void clearTimer(UUID timerId) {
        try (Connection connection = dataSource.getConnection()) {
            // Deletes by the timer's own id, the id returned in TimerToExecute, rather than by
            // process and name.
            timers.delete(connection, timerId);
        } catch (SQLException e) {
            throw new WorkflowException(e);
        }
    }

    @Override
    public Date getCloseExecutionDateTime() {
        try (Connection connection = dataSource.getConnection()) {
            WorkflowProcessTimer timer = timers.getCloseExecutionTimer(connection);
            // Flagged timers are left out, so a timer that is already claimed does not hold this
            // date at its past due time.
            return timer == null ? null : timer.getNextExecutionDateTime();
        } catch (SQLException e) {
            throw new WorkflowException(e);
        }
    }

    @Override
    public List<TimerToExecute> getTimersToExecute() {
        try (Connection connection = dataSource.getConnection()) {
            // Auto-commit is turned off so the row locks taken by the select hold until the flags
            // are set and committed. Two callers running this at once therefore get disjoint sets
            // of timers.
            connection.setAutoCommit(false);
            try {
                List<WorkflowProcessTimer> due = timers.getTimersToExecute(connection, new Date());
                // Claimed timers are flagged rather than deleted; they stay out of later calls
                // until clearTimer, registerTimer or clearTimersIgnore acts on them.
                timers.setIgnore(connection, due);
                connection.commit();
                // The result is built only after the commit succeeds, so a failed call never
                // returns timers that were left unflagged.
                List<TimerToExecute> result = new ArrayList<>();
                for (WorkflowProcessTimer timer : due) {
                    result.add(new TimerToExecute(timer.getId(), timer.getProcessId(), timer.getName()));
                }
                return result;
            } catch (SQLException e) {
                // Rolling back releases the locks and drops any flags set; the same exception is
                // then rethrown and wrapped by the outer catch.
                connection.rollback();
                throw e;
            }
        } catch (SQLException e) {
            throw new WorkflowException(e);
        }
    }

    @Override
    public void saveGlobalParameter(String type, String name, Object value) {
        try (Connection connection = dataSource.getConnection()) {
            // Global parameters are keyed by type and name: the first save inserts a row with a
            // random id, and later saves replace its JSON value.
            WorkflowGlobalParameter parameter = globalParameters.selectByTypeAndName(connection, type, name);
            if (parameter == null) {
                parameter = new WorkflowGlobalParameter();
                parameter.setId(UUID.randomUUID());
                parameter.setType(type);
                parameter.setName(name);
                parameter.setValue(JsonUtil.serialize(value));
                globalParameters.insert(connection, parameter);
            } else {
                parameter.setValue(JsonUtil.serialize(value));
                globalParameters.update(connection, parameter);
            }
        } catch (SQLException e) {
            throw new WorkflowException(e);
        }
    }

    @Override
    public <T> T loadGlobalParameter(String type, String name, Class<T> valueType) {
        try (Connection connection = dataSource.getConnection()) {
            WorkflowGlobalParameter parameter = globalParameters.selectByTypeAndName(connection, type, name);
            // An unknown type and name give null rather than an exception.
            return parameter == null ? null : JsonUtil.deserialize(parameter.getValue(), valueType);
        } catch (SQLException e) {
            throw new WorkflowException(e);
        }
    }

    @Override
    public <T> List<T> loadGlobalParameters(String type, Class<T> valueType) {
        try (Connection connection = dataSource.getConnection()) {
            List<T> values = new ArrayList<>();
            // Each stored value is deserialized to the same class, so every parameter of the type
            // has to fit valueType.
            for (WorkflowGlobalParameter parameter : globalParameters.selectByType(connection, type)) {
                values.add(JsonUtil.deserialize(parameter.getValue(), valueType));
            }
            return values;
        } catch (SQLException e) {
            throw new WorkflowException(e);
        }
    }

    @Override
    public void deleteGlobalParameters(String type) {
        try (Connection connection = dataSource.getConnection()) {
            globalParameters.deleteByType(connection, type);
        } catch (SQLException e) {
            throw new WorkflowException(e);
        }
    }

    @Override
    public void deleteGlobalParameters(String type, String name) {
        try (Connection connection = dataSource.getConnection()) {
            globalParameters.deleteByTypeAndName(connection, type, name);
        } catch (SQLException e) {
            throw new WorkflowException(e);
        }
    }

    /**
     * The scheme stored under the code, parsed; parameters are not supported.
     */
    @Override
    public Document generate(String schemeCode, UUID schemeId, Map<String, Object> parameters) {
        // A null or empty map is accepted; any entry is rejected before the database is touched.
        if (parameters != null && !parameters.isEmpty()) {
            throw new IllegalArgumentException("Scheme parameters are not supported");
        }
        try (Connection connection = dataSource.getConnection()) {
            WorkflowScheme scheme = schemes.selectByKey(connection, schemeCode);
            if (scheme == null) {
                throw new SchemeNotFoundException("Scheme " + schemeCode + " not found");
            }
            // The stored text is parsed afresh on each call, so each caller gets a new Document.
            return parse(scheme.getScheme());
        } catch (SQLException e) {
            throw new WorkflowException(e);
        }
    }

    @Override
    public void saveScheme(String schemeCode, String scheme) {
        WorkflowScheme row = new WorkflowScheme();
        row.setCode(schemeCode);
        row.setScheme(scheme);
        try (Connection connection = dataSource.getConnection()) {
            // Updates the stored text when the code exists and inserts a row otherwise.
            if (schemes.update(connection, row) == 0) {
                schemes.insert(connection, row);
            }
            // Every process scheme built from this code, or rooted in it, is marked obsolete, so
            // lookups with ignoreObsolete true stop returning those versions.
            processSchemes.setObsolete(connection, schemeCode);
        } catch (SQLException e) {
            throw new WorkflowException(e);
        }
    }

    @Override
    public void saveScheme(SchemeDefinition<Document> schemeDefinition) {
        WorkflowProcessScheme row = new WorkflowProcessScheme();
        row.setId(schemeDefinition.getId());
        // The Document is turned back into XML text, and the defining parameters are stored both
        // as given and as their hash, which is what lookups compare.
        row.setScheme(serialize(schemeDefinition.getScheme()));
        row.setDefiningParameters(schemeDefinition.getDefiningParameters());
        row.setDefiningParametersHash(hash(schemeDefinition.getDefiningParameters()));
        row.setSchemeCode(schemeDefinition.getSchemeCode());
        row.setObsolete(schemeDefinition.isObsolete());
        row.setRootSchemeCode(schemeDefinition.getRootSchemeCode());
        row.setRootSchemeId(schemeDefinition.getRootSchemeId());
        // Allowed activities are stored as JSON and come back through toSchemeDefinition as a list
        // of strings.
        row.setAllowedActivities(JsonUtil.serialize(schemeDefinition.getAllowedActivities()));
        row.setStartingTransition(schemeDefinition.getStartingTransition());
        try (Connection connection = dataSource.getConnection()) {
            // Always an insert: each call adds a new process-scheme row under the definition's id.
            processSchemes.insert(connection, row);
        } catch (SQLException e) {
            throw new WorkflowException(e);
        }
    }

    @Override
    public SchemeDefinition<Document> getProcessSchemeByProcessId(UUID processId) {
        try (Connection connection = dataSource.getConnection()) {
            WorkflowProcessInstance process = getProcess(connection, processId);
            // The process's own determining-parameters flag is carried into the returned
            // definition, whereas lookup by scheme id always passes false.
            return getProcessScheme(connection, process.getSchemeId(), process.isDeterminingParametersChanged());
        } catch (SQLException e) {
            throw new WorkflowException(e);
        }
    }

    @Override
    public SchemeDefinition<Document> getProcessSchemeBySchemeId(UUID schemeId) {
        try (Connection connection = dataSource.getConnection()) {
            return getProcessScheme(connection, schemeId, false);
        } catch (SQLException e) {
            throw new WorkflowException(e);
        }
    }

    @Override
    public SchemeDefinition<Document> getProcessSchemeWithParameters(String schemeCode, String definingParameters,
                                                                     UUID rootSchemeId, boolean ignoreObsolete) {
        try (Connection connection = dataSource.getConnection()) {
            // With ignoreObsolete true, false is passed as the obsolete filter, so only current
            // versions match; with ignoreObsolete false, null is passed and obsolete versions can
            // be returned too. For example, code X with ignoreObsolete true and no root selects
            // the non-obsolete rows of X whose hash matches and that have no RootSchemeId.
            List<WorkflowProcessScheme> rows = processSchemes.select(connection, schemeCode, hash(definingParameters),
                    ignoreObsolete ? Boolean.FALSE : null, rootSchemeId);
            if (rows.isEmpty()) {
                throw new SchemeNotFoundException("No process scheme of " + schemeCode + " with these parameters");
            }
            // The query has no ordering, so when several rows match, the first row the database
            // returns is used.
            return toSchemeDefinition(rows.get(0), false);
        } catch (SQLException e) {
            throw new WorkflowException(e);
        }
    }

    @Override
    public void setSchemeIsObsolete(String schemeCode) {
        try (Connection connection = dataSource.getConnection()) {
            processSchemes.setObsolete(connection, schemeCode);
        } catch (SQLException e) {
            throw new WorkflowException(e);
        }
    }

    @Override
    public void setSchemeIsObsolete(String schemeCode, Map<String, Object> parameters) {
        try (Connection connection = dataSource.getConnection()) {
            // The map is serialized to JSON before hashing, so it matches only rows whose stored
            // defining parameters hash to the same value.
            processSchemes.setObsolete(connection, schemeCode, hash(JsonUtil.serialize(parameters)));
        } catch (SQLException e) {
            throw new WorkflowException(e);
        }
    }

    /**
     * Shared by the methods that need an existing process row; a missing row is reported as
     * ProcessNotFoundException instead of returning null.
     */
    private WorkflowProcessInstance getProcess(Connection connection, UUID processId) throws SQLException {
        WorkflowProcessInstance process = processes.selectByKey(connection, processId);
        if (process == null) {
            throw new ProcessNotFoundException("Process " + processId + " not found");
        }
        return process;
    }

    private SchemeDefinition<Document> getProcessScheme(Connection connection, UUID schemeId,
                                                        boolean isDeterminingParametersChanged) throws SQLException {
        // A missing scheme id raises SchemeNotFoundException; the caller decides the
        // determining-parameters flag.
        WorkflowProcessScheme row = processSchemes.selectByKey(connection, schemeId);
        if (row == null) {
            throw new SchemeNotFoundException("Process scheme " + schemeId + " not found");
        }
        return toSchemeDefinition(row, isDeterminingParametersChanged);
    }

    @SuppressWarnings("unchecked")
    private static SchemeDefinition<Document> toSchemeDefinition(WorkflowProcessScheme row,
                                                                 boolean isDeterminingParametersChanged) {
        // The allowed activities come from JSON as a raw List, hence the unchecked cast to a list
        // of strings.
        SchemeDefinition<Document> schemeDefinition = new SchemeDefinition<>(row.getId(), row.getRootSchemeId(),
                row.getSchemeCode(), row.getRootSchemeCode(), parse(row.getScheme()), row.isObsolete(),
                isDeterminingParametersChanged, (List<String>) JsonUtil.deserialize(row.getAllowedActivities(),
                List.class), row.getStartingTransition());
        // Defining parameters are not a constructor argument, so they are set afterwards from the
        // stored text.
        schemeDefinition.setDefiningParameters(row.getDefiningParameters());
        return schemeDefinition;
    }

    private static Document parse(String scheme) {
        try {
            // A new factory and builder are made on each call; any parse or configuration failure
            // becomes a WorkflowException.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(scheme)));
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new WorkflowException(e);
        }
    }

    private static String serialize(Document document) {
        try {
            StringWriter writer = new StringWriter();
            // newTransformer with no stylesheet is an identity transform, so it writes the DOM
            // tree out unchanged as text into the StringWriter.
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document),
                    new StreamResult(writer));
            return writer.toString();
        } catch (TransformerException e) {
            throw new WorkflowException(e);
        }
    }

    /**
     * SHA-1 of the text in hex; null stays null.
     */
    private static String hash(String text) {
        if (text == null) {
            return null;
        }
        try {
            // The UTF-8 bytes of the text are hashed; HexFormat.of() writes lowercase digits, so
            // the 20-byte digest becomes a 40-character string.
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1")
                    .digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // SHA-1 is a MessageDigest algorithm every Java platform must provide, so this branch
            // only converts the checked exception.
            throw new WorkflowException(e);
        }
    }
}
