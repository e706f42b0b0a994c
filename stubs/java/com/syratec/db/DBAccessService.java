// Stand-in for the maker's database library, which can't be had: main and customer data, reads and
// writes, all in the one database of the settings db.url, db.user and db.password.
package com.syratec.db;

import com.syratec.db.dao.F9JdbcDao;
import com.syratec.db.interfaces.IDBAccessService;
import com.syratec.db.util.DBConnType;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.stereotype.Service;

@Service
public class DBAccessService implements IDBAccessService {

    private final DriverManagerDataSource dataSource;

    public DBAccessService(@Value("${db.url}") String url, @Value("${db.user}") String user,
                           @Value("${db.password}") String password) {
        dataSource = new DriverManagerDataSource(url, user, password);
    }

    @Override
    public F9JdbcDao getSccMainDao(Long tenantId, DBConnType connType) {
        return new F9JdbcDao(dataSource);
    }

    @Override
    public F9JdbcDao getSccCustomerDao(Long tenantId, DBConnType connType) {
        return new F9JdbcDao(dataSource);
    }
}
