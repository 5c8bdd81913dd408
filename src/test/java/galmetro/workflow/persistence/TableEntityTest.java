/*
 * Contract that gives table tests a DataSource and a DbObjectDefinition instance.
 */
package galmetro.workflow.persistence;

import javax.sql.DataSource;

public interface TableEntityTest<T extends DbObjectDefinition<N>, N> {
    DataSource getDataSource();

    T getInstance();
}
