/*
 * Joins instance storage, scheme storage and scheme generation into one type whose schemes are DOM
 * Document objects.
 */
package galmetro.workflow.core.provider;

import galmetro.workflow.core.generator.IWorkflowGenerator;
import galmetro.workflow.core.persistence.IPersistenceProvider;
import galmetro.workflow.core.persistence.ISchemePersistenceProvider;

import org.w3c.dom.Document;

public interface WorkflowDocumentProvider extends IPersistenceProvider, ISchemePersistenceProvider<Document>,
        IWorkflowGenerator<Document> {
}
