CREATE TABLE IF NOT EXISTS WorkflowScheme (
    Code varchar PRIMARY KEY,
    Scheme text
);

CREATE TABLE IF NOT EXISTS WorkflowProcessScheme (
    Id uuid PRIMARY KEY,
    Scheme text,
    DefiningParameters text,
    DefiningParametersHash varchar,
    SchemeCode varchar,
    IsObsolete boolean,
    RootSchemeCode varchar,
    RootSchemeId uuid,
    AllowedActivities text,
    StartingTransition text
);

CREATE TABLE IF NOT EXISTS WorkflowProcessInstance (
    Id uuid PRIMARY KEY,
    StateName varchar,
    ActivityName varchar,
    SchemeId uuid,
    ParentProcessId uuid,
    RootProcessId uuid,
    StartingTransition varchar,
    IsDeterminingParametersChanged boolean
);

CREATE INDEX IF NOT EXISTS WorkflowProcessInstance_ParentProcessId ON WorkflowProcessInstance (ParentProcessId);

CREATE TABLE IF NOT EXISTS WorkflowProcessInstancePersistence (
    Id uuid PRIMARY KEY,
    ProcessId uuid,
    ParameterName varchar,
    Value text
);

CREATE INDEX IF NOT EXISTS WorkflowProcessInstancePersistence_ProcessId ON WorkflowProcessInstancePersistence (ProcessId);

CREATE TABLE IF NOT EXISTS WorkflowProcessInstanceStatus (
    Id uuid PRIMARY KEY,
    Status varchar
);

CREATE TABLE IF NOT EXISTS WorkflowProcessTimer (
    Id uuid PRIMARY KEY,
    ProcessId uuid,
    Name varchar,
    NextExecutionDateTime timestamp,
    Ignore boolean
);

CREATE INDEX IF NOT EXISTS WorkflowProcessTimer_ProcessId ON WorkflowProcessTimer (ProcessId);

CREATE TABLE IF NOT EXISTS WorkflowProcessTransitionHistory (
    Id uuid PRIMARY KEY,
    ProcessId uuid,
    ExecutorIdentityId varchar,
    ActorIdentityId varchar,
    FromActivityName varchar,
    ToActivityName varchar,
    FromStateName varchar,
    ToStateName varchar,
    TransitionClassifier varchar,
    TransitionTime timestamp,
    TriggerName varchar,
    IsFinalised boolean
);

CREATE INDEX IF NOT EXISTS WorkflowProcessTransitionHistory_ProcessId ON WorkflowProcessTransitionHistory (ProcessId);

CREATE TABLE IF NOT EXISTS WorkflowGlobalParameter (
    Id uuid PRIMARY KEY,
    Type varchar,
    Name varchar,
    Value text
);
