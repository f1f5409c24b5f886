/*
 * Reads and writes dd_falgsetting rows with named-parameter SQL built from field lists: column()
 * turns each field name into its snake-case column, so the INSERT, the partial UPDATE and the page
 * query's filters all come from FIELDS and EXACT. Rows come back through one BeanPropertyRowMapper
 * as DdFalgSettingReDomain, which adds dataState. Writes that must hit a row report a miss through
 * changed(), as a failed HtmlJsonReBean rather than an exception. queryFalgSettingCache copies
 * every row's info into the SupDisUtil map named by FalgSettingCon.DdFalgSettingKey.
 */
package com.altelio.laser.controller.facade.dd.repository;

import static java.util.stream.Collectors.joining;
import static java.util.stream.Collectors.toList;

import com.altelio.laser.controller.core.bean.HtmlJsonReBean;
import com.altelio.laser.controller.ddFalgSetting.controller.FalgSettingCon;
import com.altelio.laser.controller.facade.dd.domain.DdFalgSettingDomain;
import com.altelio.laser.controller.facade.dd.domain.DdFalgSettingReDomain;
import com.yqbsoft.laser.service.suppercore.cache.dis.SupDisUtil;
import com.yqbsoft.laser.service.suppercore.transformer.SupQueryResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * The system settings, in the table dd_falgsetting; each field is stored in the column of its name in snake case.
 */
@Repository
public class DdFalgSettingServiceRepository {
    /** The fields of DdFalgSettingDomain that a save or an update writes */
    private static final List<String> FIELDS = Arrays.asList("flagSettingCode", "flagSettingType", "flagSettingScope",
            "flagSettingInfo", "flagSettingPro", "flagSettingPro2", "channelCode", "memberMcode", "memberMname",
            "tenantCode");
    /** The columns that a fuzzy query still matches as a whole: the numbers and the owner's codes */
    private static final List<String> EXACT = Arrays.asList("flag_setting_id", "data_state", "tenant_code",
            "member_mcode", "channel_code");
    /** Every column a query may filter on */
    private static final List<String> COLUMNS = Stream.concat(EXACT.stream(),
            FIELDS.stream().map(DdFalgSettingServiceRepository::column)).collect(toList());
    /**
     * Lists the ten FIELDS columns and their :field placeholders in the same order;
     * flag_setting_id and data_state are not written, so a new row gets the table's own values for
     * them (the tests read data_state 0 after a save).
     */
    private static final String INSERT = "INSERT INTO dd_falgsetting (" + FIELDS.stream()
            .map(DdFalgSettingServiceRepository::column).collect(joining(", ")) + ") VALUES ("
            + FIELDS.stream().map(field -> ":" + field).collect(joining(", ")) + ")";
    /**
     * Matches columns to DdFalgSettingReDomain properties by name, underscores against camel case,
     * so SELECT * also fills the inherited fields and dataState; one shared instance serves every
     * query.
     */
    private static final RowMapper<DdFalgSettingReDomain> ROW_MAPPER =
            new BeanPropertyRowMapper<>(DdFalgSettingReDomain.class);

    /**
     * Named placeholders such as :flagSettingCode let the SQL strings and the bean parameter
     * sources share the field names.
     */
    @Autowired
    private NamedParameterJdbcTemplate jdbcTemplate;

    /** flagSettingCode or FLAG_SETTING_CODE gives flag_setting_code */
    private static String column(String name) {
        // Puts an underscore before each capital that follows a lowercase letter or digit, then
        // lowercases everything: flagSettingPro2 gives flag_setting_pro2 and memberMcode gives
        // member_mcode; an all-capital name has no such pair and is only lowercased.
        return name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
    }

    private static HtmlJsonReBean changed(int rows, String msg) {
        // Zero affected rows means no row had that id (or, for the state move, not in that state);
        // any other count is success with no data.
        return rows == 0 ? new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, msg) : new HtmlJsonReBean();
    }

    /**
     * Answers success whenever the insert does not throw; the answer carries neither the row nor
     * its generated id.
     */
    public HtmlJsonReBean saveFalgSetting(DdFalgSettingDomain ddFalgSettingDomain) {
        // Each :field is read through the bean's getter, so a null field is inserted as NULL.
        jdbcTemplate.update(INSERT, new BeanPropertySqlParameterSource(ddFalgSettingDomain));
        return new HtmlJsonReBean();
    }

    public DdFalgSettingReDomain getFalgSetting(Integer flagSettingId) {
        List<DdFalgSettingReDomain> list = jdbcTemplate.query("SELECT * FROM dd_falgsetting WHERE flag_setting_id = :id",
                new MapSqlParameterSource("id", flagSettingId), ROW_MAPPER);
        // No row gives null; a null id also matches nothing, since = NULL is never true in SQL.
        return list.isEmpty() ? null : list.get(0);
    }

    /** Writes the non-null fields onto the row with that flagSettingId. */
    public HtmlJsonReBean updateFalgSetting(DdFalgSettingDomain ddFalgSettingDomain) {
        // The same source supplies the SET values and :flagSettingId for the WHERE clause;
        // flagSettingId is not in FIELDS, so it is never overwritten.
        BeanPropertySqlParameterSource source = new BeanPropertySqlParameterSource(ddFalgSettingDomain);
        // Example: with only flagSettingInfo set besides the id, set is flag_setting_info =
        // :flagSettingInfo and every other column keeps its value.
        String set = FIELDS.stream().filter(field -> source.getValue(field) != null)
                .map(field -> column(field) + " = :" + field).collect(joining(", "));
        int rows = jdbcTemplate.update("UPDATE dd_falgsetting SET " + set + " WHERE flag_setting_id = :flagSettingId",
                source);
        // A missing id yields this message with that id, e.g. for id 0 the text ends in 0.
        return changed(rows, "找不到配置——" + ddFalgSettingDomain.getFlagSettingId());
    }

    public HtmlJsonReBean deleteFalgSetting(Integer flagSettingId) {
        // Deletes by id alone; a second delete of the same id affects no rows and so fails through
        // changed().
        int rows = jdbcTemplate.update("DELETE FROM dd_falgsetting WHERE flag_setting_id = :id",
                new MapSqlParameterSource("id", flagSettingId));
        return changed(rows, "找不到配置——" + flagSettingId);
    }

    /** Moves the data state from oldDataState to dataState. */
    public HtmlJsonReBean updateFalgSettingState(Integer flagSettingId, Integer dataState, Integer oldDataState) {
        // The data_state condition makes this a compare-and-set: moving 0 to 2 succeeds once, and
        // a second move from 0 then matches no row because the state is already 2.
        int rows = jdbcTemplate.update("UPDATE dd_falgsetting SET data_state = :dataState"
                        + " WHERE flag_setting_id = :id AND data_state = :oldDataState",
                new MapSqlParameterSource("id", flagSettingId).addValue("dataState", dataState)
                        .addValue("oldDataState", oldDataState));
        return changed(rows, "找不到状态为" + oldDataState + "的配置——" + flagSettingId);
    }

    /**
     * The rows that match each key naming a column and given a value that is not empty; with fuzzy true, text
     * other than the owner's codes matches as contains; with order true, newest first; page (from 1) and rows pick
     * a page.
     */
    public SupQueryResult<DdFalgSettingReDomain> queryFalgSettingPage(Map<String, Object> param) {
        // WHERE 1 = 1 lets each accepted filter be appended as AND ... without tracking whether it
        // is the first.
        StringBuilder sql = new StringBuilder("SELECT * FROM dd_falgsetting WHERE 1 = 1");
        MapSqlParameterSource args = new MapSqlParameterSource();
        // Only a real Boolean true counts; the string true, as a request parameter arrives, leaves
        // fuzzy false, so the caller has to put a Boolean in the map.
        boolean fuzzy = Boolean.TRUE.equals(param.get("fuzzy"));
        param.forEach((key, value) -> {
            String column = column(key);
            // Keys such as fuzzy, order, page and rows, or any name whose column is not in
            // COLUMNS, are skipped, as are null and empty values; a blank memberMcode therefore
            // adds no filter instead of matching an empty column.
            if (!COLUMNS.contains(column) || value == null || "".equals(value)) {
                return;
            }
            // Example: fuzzy with flagSettingCode 10 appends AND flag_setting_code LIKE
            // :flagSettingCode bound to %10%, while tenantCode, being in EXACT, still gets =
            // :tenantCode.
            boolean contains = fuzzy && !EXACT.contains(column);
            // The placeholder reuses the key as written, so two keys that map to the same column
            // each add their own condition.
            sql.append(" AND ").append(column).append(contains ? " LIKE :" : " = :").append(key);
            args.addValue(key, contains ? "%" + value + "%" : value);
        });
        // Same Boolean rule as fuzzy; without it the row order is left to the database.
        if (Boolean.TRUE.equals(param.get("order"))) {
            sql.append(" ORDER BY flag_setting_id DESC");
        }
        // Paging applies only when rows is given, so a page without rows is ignored; both are
        // parsed from their toString, and a non-numeric value throws NumberFormatException.
        if (param.get("rows") != null) {
            int rows = Integer.parseInt(param.get("rows").toString());
            int page = param.get("page") == null ? 1 : Integer.parseInt(param.get("page").toString());
            sql.append(" LIMIT :rows OFFSET :offset");
            // Pages count from 1: page 2 with rows 1 gives LIMIT 1 OFFSET 1, skipping one row, and
            // page 1 gives offset 0.
            args.addValue("rows", rows).addValue("offset", (page - 1) * rows);
        }
        // Only the list is filled; no total count is set on the result.
        SupQueryResult<DdFalgSettingReDomain> result = new SupQueryResult<>();
        result.setList(jdbcTemplate.query(sql.toString(), args, ROW_MAPPER));
        return result;
    }

    /** Loads every setting's flagSettingInfo into the cache under tenantCode-flagSettingType-flagSettingCode. */
    public HtmlJsonReBean queryFalgSettingCache() {
        Map<String, String> cache = new HashMap<>();
        // Reads every tenant's rows in id order, so when two rows share a key the later put, from
        // the higher id, wins.
        for (DdFalgSettingReDomain setting : jdbcTemplate.query("SELECT * FROM dd_falgsetting ORDER BY flag_setting_id",
                ROW_MAPPER)) {
            // Parts are joined with a hyphen and a null part becomes the text null; tenant j3,
            // type t_a and code c_a give j3-t_a-c_a.
            cache.put(setting.getTenantCode() + "-" + setting.getFlagSettingType() + "-" + setting.getFlagSettingCode(),
                    setting.getFlagSettingInfo());
        }
        // Hands the whole map to SupDisUtil under FalgSettingCon.DdFalgSettingKey, where
        // SupDisUtil.getMap with that name and a key reads a value back.
        SupDisUtil.setMap(FalgSettingCon.DdFalgSettingKey, cache);
        return new HtmlJsonReBean();
    }
}
