package com.altelio.laser.controller.facade.dis.repository;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * The members' channels, in the table dis_channel.
 */
@Repository
public class DisChannelServiceRepository {
    @Autowired
    private JdbcTemplate jdbcTemplate;

    /** The channel code of the map's tenantCode and memberCode, or null. */
    public String queryChannelCode(Map<String, Object> map) {
        List<String> list = jdbcTemplate.queryForList(
                "SELECT channel_code FROM dis_channel WHERE tenant_code = ? AND member_code = ?", String.class,
                map.get("tenantCode"), map.get("memberCode"));
        return list.isEmpty() ? null : list.get(0);
    }
}
