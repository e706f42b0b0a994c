// Stand-in for the maker's database library, which can't be had: one connection from its creation
// until close(), queried through Spring's JdbcTemplate.
package com.syratec.db.dao;

import java.sql.Connection;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.jdbc.support.JdbcUtils;

public class F9JdbcDao implements AutoCloseable {

    public static final Long UNKNOWN_TENANT = -1L;

    private final Connection connection;
    private final JdbcTemplate jdbcTemplate;

    public F9JdbcDao(DataSource dataSource) {
        connection = DataSourceUtils.getConnection(dataSource);
        jdbcTemplate = new JdbcTemplate(new SingleConnectionDataSource(connection, true));
    }

    /** Throws EmptyResultDataAccessException when there is no row. */
    public <T> T queryForObject(String sql, Object[] args, RowMapper<T> rowMapper) {
        return jdbcTemplate.queryForObject(sql, rowMapper, args);
    }

    public int update(String sql, Object[] args) {
        return jdbcTemplate.update(sql, args);
    }

    @Override
    public void close() {
        JdbcUtils.closeConnection(connection);
    }
}
