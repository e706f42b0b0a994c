// Stand-in for the maker's database library, which can't be had: reads the table tenants.
package com.syratec.db.scc;

import com.syratec.db.dao.F9JdbcDao;
import com.syratec.db.interfaces.IDBAccessService;
import com.syratec.db.model.Five9TenantInfo;
import com.syratec.db.util.DBConnType;
import com.syratec.foundation.SccAppContextUtil;

import org.springframework.dao.EmptyResultDataAccessException;

public class SccTenantInfoManager {

    private static final SccTenantInfoManager INSTANCE = new SccTenantInfoManager();

    public static SccTenantInfoManager getInstance() {
        return INSTANCE;
    }

    /** Null when the tenant has no row. */
    public Five9TenantInfo getTenantInfo(Long tenantId) {
        IDBAccessService dbAccessSvc = SccAppContextUtil.getService(IDBAccessService.class);
        try (F9JdbcDao dao = dbAccessSvc.getSccMainDao(tenantId, DBConnType.READ_CONN)) {
            return dao.queryForObject("SELECT name, notificationEnabled FROM tenants WHERE tenantId = ?",
                    new Object[] { tenantId },
                    (rs, rowNum) -> new Five9TenantInfo(rs.getString("name"), rs.getBoolean("notificationEnabled")));
        } catch (EmptyResultDataAccessException e) {
            return null;
        }
    }
}
