/*
 * Generic table mapper that builds INSERT, SELECT, UPDATE and DELETE text from a table name and
 * column list. Subclasses supply values, which turns an entity into an array in column order, and
 * read, which turns the current row into an entity. Every statement passes through prepare, which
 * binds positional parameters and converts java.util.Date to Timestamp. The statement is then run
 * by execute or select, which close it. Connections come from the caller and are neither committed
 * nor closed here.
 */
package galmetro.workflow.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The rows of one table: its name and its columns, the key column first. Every value goes in as a
 * JDBC parameter.
 */
public abstract class DbObjectDefinition<N> {
    private final String tableName;
    /**
     * columns[0] is the key that selectByKey, update and delete filter on; values() must return
     * the same count in the same order.
     */
    private final String[] columns;

    protected DbObjectDefinition(String tableName, String... columns) {
        this.tableName = tableName;
        this.columns = columns;
    }

    /**
     * The entity's values in column order.
     */
    protected abstract Object[] values(N entity);

    protected abstract N read(ResultSet resultSet) throws SQLException;

    public int insert(Connection connection, N entity) throws SQLException {
        // With columns Id and Status this gives INSERT INTO T (Id, Status) VALUES (?, ?).
        String[] marks = new String[columns.length];
        Arrays.fill(marks, "?");
        return execute(connection, "INSERT INTO " + tableName + " (" + String.join(", ", columns) + ") VALUES ("
                + String.join(", ", marks) + ")", values(entity));
    }

    /**
     * The row with the key, or null.
     */
    public N selectByKey(Connection connection, Object key) throws SQLException {
        // If several rows share the key, only the first the database returns is kept.
        List<N> rows = select(connection, columns[0] + " = ?", key);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public int update(Connection connection, N entity) throws SQLException {
        // The key moves from first to last so the parameters follow the SQL: values [id, a, b]
        // become [a, b, id] for SET c1 = ?, c2 = ? WHERE c0 = ?.
        Object[] values = values(entity);
        Object[] parameters = new Object[values.length];
        System.arraycopy(values, 1, parameters, 0, values.length - 1);
        parameters[values.length - 1] = values[0];
        String[] sets = new String[columns.length - 1];
        for (int i = 1; i < columns.length; i++) {
            sets[i - 1] = columns[i] + " = ?";
        }
        return execute(connection, "UPDATE " + tableName + " SET " + String.join(", ", sets) + " WHERE "
                + columns[0] + " = ?", parameters);
    }

    public int delete(Connection connection, Object key) throws SQLException {
        return execute(connection, "DELETE FROM " + tableName + " WHERE " + columns[0] + " = ?", key);
    }

    /**
     * The rows matching the condition, the text after WHERE (ORDER BY, LIMIT or FOR UPDATE may follow).
     */
    protected List<N> select(Connection connection, String condition, Object... parameters) throws SQLException {
        // The condition is pasted in as SQL text; only its ? placeholders are bound from
        // parameters.
        try (PreparedStatement statement = prepare(connection, "SELECT " + String.join(", ", columns) + " FROM "
                + tableName + " WHERE " + condition, parameters);
             ResultSet resultSet = statement.executeQuery()) {
            List<N> rows = new ArrayList<>();
            // Rows are kept in the order the database returns them; none gives an empty list.
            while (resultSet.next()) {
                rows.add(read(resultSet));
            }
            return rows;
        }
    }

    /**
     * Runs an INSERT, UPDATE or DELETE and gives the number of rows it touched.
     */
    protected static int execute(Connection connection, String sql, Object... parameters) throws SQLException {
        try (PreparedStatement statement = prepare(connection, sql, parameters)) {
            return statement.executeUpdate();
        }
    }

    /**
     * Converts back from Timestamp to a plain Date, so callers get the type they stored; SQL NULL
     * gives null.
     */
    protected static Date getDate(ResultSet resultSet, String column) throws SQLException {
        Timestamp timestamp = resultSet.getTimestamp(column);
        return timestamp == null ? null : new Date(timestamp.getTime());
    }

    private static PreparedStatement prepare(Connection connection, String sql, Object... parameters)
            throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        // If binding fails, the statement is closed before rethrowing, because the caller never
        // receives it to close.
        try {
            for (int i = 0; i < parameters.length; i++) {
                Object value = parameters[i];
                // JDBC indexes start at 1. A java.util.Date is sent as a Timestamp, which keeps
                // the time of day; other values, null included, pass unchanged.
                statement.setObject(i + 1, value instanceof Date ? new Timestamp(((Date) value).getTime()) : value);
            }
            return statement;
        } catch (SQLException e) {
            statement.close();
            throw e;
        }
    }
}
