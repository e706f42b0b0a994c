// Stand-in for the maker's database library, which can't be had: hands out DAOs on the main and the
// customer database.
package com.syratec.db.interfaces;

import com.syratec.db.dao.F9JdbcDao;
import com.syratec.db.util.DBConnType;

public interface IDBAccessService {

    F9JdbcDao getSccMainDao(Long tenantId, DBConnType connType);

    F9JdbcDao getSccCustomerDao(Long tenantId, DBConnType connType);
}
