/*
 * Looks up a tenant's user in um_userinfo by code and writes back its order and opcode; rows map
 * onto UmUserinfoReDomainBean by column name.
 */
package com.altelio.laser.controller.facade.um.repository;

import com.altelio.laser.controller.facade.um.domain.UmUserinfoReDomainBean;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

/**
 * The users (suppliers) of a tenant, in the table um_userinfo.
 */
@Repository
public class UserServiceRepository {
    /**
     * One shared mapper: snake-case columns such as userinfo_compname fill the matching camel-case
     * properties.
     */
    private static final RowMapper<UmUserinfoReDomainBean> ROW_MAPPER =
            new BeanPropertyRowMapper<>(UmUserinfoReDomainBean.class);

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Code and tenant must both match, so the same code in another tenant is not found; no row
     * gives null.
     */
    public UmUserinfoReDomainBean getUserinfoByCode(String userinfoCode, String tenantCode) {
        List<UmUserinfoReDomainBean> list = jdbcTemplate.query(
                "SELECT * FROM um_userinfo WHERE userinfo_code = ? AND tenant_code = ?",
                ROW_MAPPER, userinfoCode, tenantCode);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Writes the user's userinfoOrder and userinfoOpcode back. */
    public void updateUserinfo(UmUserinfoReDomainBean userinfo) {
        // Only these two columns change; when no row matches code and tenant, nothing is written
        // and no error is raised.
        jdbcTemplate.update(
                "UPDATE um_userinfo SET userinfo_order = ?, userinfo_opcode = ? WHERE userinfo_code = ? AND tenant_code = ?",
                userinfo.getUserinfoOrder(), userinfo.getUserinfoOpcode(), userinfo.getUserinfoCode(),
                userinfo.getTenantCode());
    }
}
