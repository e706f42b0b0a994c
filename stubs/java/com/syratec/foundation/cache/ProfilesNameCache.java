// Stand-in for the maker's foundation library, which can't be had: reads the table profiles.
package com.syratec.foundation.cache;

import com.syratec.db.dao.F9JdbcDao;
import com.syratec.db.interfaces.IDBAccessService;
import com.syratec.db.util.DBConnType;
import com.syratec.foundation.SccAppContextUtil;

import org.springframework.dao.EmptyResultDataAccessException;

public class ProfilesNameCache {

    private static final ProfilesNameCache INSTANCE = new ProfilesNameCache();

    public static ProfilesNameCache getInstance() {
        return INSTANCE;
    }

    /** Null when the profile has no row. */
    public String getProfileName(Long tenantId, Long profileId) {
        IDBAccessService dbAccessSvc = SccAppContextUtil.getService(IDBAccessService.class);
        try (F9JdbcDao dao = dbAccessSvc.getSccCustomerDao(tenantId, DBConnType.READ_CONN)) {
            return dao.queryForObject("SELECT name FROM profiles WHERE tenantId = ? AND profileId = ?",
                    new Object[] { tenantId, profileId }, (rs, rowNum) -> rs.getString("name"));
        } catch (EmptyResultDataAccessException e) {
            return null;
        }
    }
}
