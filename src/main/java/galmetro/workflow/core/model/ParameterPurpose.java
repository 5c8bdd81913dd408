package galmetro.workflow.core.model;

/**
 * Temporary parameters live while the process is in memory, persisted ones are stored, system
 * ones are filled by the engine.
 */
public enum ParameterPurpose {
    Temporary,
    Persistence,
    System
}
