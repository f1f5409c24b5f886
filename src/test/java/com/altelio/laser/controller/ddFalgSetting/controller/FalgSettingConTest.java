/*
 * Drives the settings endpoints end to end: each test signs in through /web/signIn.json with its
 * own MockHttpSession, posts form parameters through call, and checks both the JSON answer and
 * what is left behind, read directly with JdbcTemplate, SupDisUtil or the FalgSettingCon bean. The
 * tests share one database, so each uses a tenant code no other test uses and depends only on rows
 * it creates itself. The helpers msg, codes and title flatten an answer into one string, so a
 * single assertEquals checks several fields at once.
 */
package com.altelio.laser.controller.ddFalgSetting.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.yqbsoft.laser.service.suppercore.SupperApiException;
import com.yqbsoft.laser.service.suppercore.cache.dis.SupDisUtil;

import domain.SupplierApiConfig;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.servlet.ServletException;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/** The endpoints of FalgSettingCon, each in a tenant of its own, through the started context and its H2 store. */
@SpringBootTest
@AutoConfigureMockMvc
class FalgSettingConTest {
    /**
     * The seven setting names that supplierApiConfig accepts and getSupplierApiConfig returns, in
     * the order makeSupplierApiConfigKey joins them.
     */
    private static final String[] URLS = {"secretkey", "sendGoodsAuditUrl", "saveOrderUrl", "orderStatusUrl",
            "refundApplyUrl", "refundPackageUrl", "sendRefundCancelUrl"};

    @Autowired
    private MockMvc mvc;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private FalgSettingCon con;

    /**
     * Stores a UserSession through the sign-in endpoint; the channel is always sessionCh and the
     * company name is the member code plus 公司, values the paydate test expects back on the stored
     * row.
     */
    private MockHttpSession signIn(String tenant, String member, String quality) throws Exception {
        MockHttpSession session = new MockHttpSession();
        mvc.perform(post("/web/signIn.json").session(session).param("tenantCode", tenant).param("userPcode", member)
                .param("merberCompname", member + "公司").param("userinfoQuality", quality)
                .param("channelCode", "sessionCh")).andExpect(status().isOk());
        // Passing the returned session to later calls carries the sign-in with them.
        return session;
    }

    private MockHttpSession signIn(String tenant) throws Exception {
        // Member m1 with quality retailer, the code of MemQua.RETAILER.
        return signIn(tenant, "m1", "retailer");
    }

    /** Calls the endpoint with name, value pairs; the JSON answer, null for an empty one. */
    private JsonNode call(MockHttpSession session, String endpoint, String... params) throws Exception {
        MockHttpServletRequestBuilder request = post("/web/dd/falgSetting/" + endpoint).session(session);
        // Parameters come as name, value pairs, so params must have an even length.
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        // Every call must answer 200, so error cases show up as success false in the body; the
        // body is decoded as UTF-8 so Chinese messages compare correctly.
        String body = mvc.perform(request).andExpect(status().isOk()).andReturn().getResponse()
                .getContentAsString(StandardCharsets.UTF_8);
        return body.isEmpty() ? null : new ObjectMapper().readTree(body);
    }

    /**
     * Collapses an answer to ok or its error message, so one assertEquals checks the outcome and
     * the text together.
     */
    private String msg(JsonNode answer) {
        return answer.get("success").asBoolean() ? "ok" : answer.get("msg").asText();
    }

    /**
     * The save answer carries no id, so the row is found again by tenant and code; MAX yields one
     * id even if the code was saved more than once.
     */
    private Integer idOf(String tenant, String code) {
        return jdbc.queryForObject("SELECT MAX(flag_setting_id) FROM dd_falgsetting WHERE tenant_code = ?"
                + " AND flag_setting_code = ?", Integer.class, tenant, code);
    }

    private List<String> codes(JsonNode list) {
        List<String> codes = new ArrayList<>();
        // Keeps the list's order, so an assertion on the result also checks sorting.
        list.forEach(setting -> codes.add(setting.get("flagSettingCode").asText()));
        return codes;
    }

    /**
     * A supplier with the fixed code sup; its company name, 供应商 plus the tenant, is what
     * supplierApiConfig copies into flag_setting_pro.
     */
    private void addSupplier(String tenant) {
        jdbc.update("INSERT INTO um_userinfo (userinfo_code, userinfo_compname, tenant_code) VALUES ('sup', ?, ?)",
                "供应商" + tenant, tenant);
    }

    @Test
    void createPrivatekeyGivesANewAesKeyEachCall() throws Exception {
        // A fresh session that never signed in is enough for this endpoint.
        String key = call(new MockHttpSession(), "createPrivatekey.json").get("data").asText();
        // 16 bytes is the 128-bit key that EncryptUtil makes.
        assertEquals(16, Base64.getDecoder().decode(key).length);
        // Two calls give different keys, so nothing is cached between them.
        assertNotEquals(key, call(new MockHttpSession(), "createPrivatekey.json").get("data").asText());
    }

    @Test
    void makeSupplierApiConfigKeyJoinsTheSevenKeys() {
        // Each entry is the prefix, an underscore and one of the seven names, joined by commas in
        // URLS order.
        assertEquals("a1_secretkey,a1_sendGoodsAuditUrl,a1_saveOrderUrl,a1_orderStatusUrl,a1_refundApplyUrl,"
                + "a1_refundPackageUrl,a1_sendRefundCancelUrl", SupplierApiConfig.makeSupplierApiConfigKey("a1"));
    }

    @Test
    void supplierApiConfigStoresTheSettingsThenUpdatesThem() throws Exception {
        MockHttpSession session = signIn("j2");
        addSupplier("j2");
        // refundConfig does not become a setting row; it ends up as the supplier's
        // userinfo_opcode, checked below.
        assertEquals("ok", msg(call(session, "supplierApiConfig.json", "appId", "sup", "secretkey", "k1",
                "saveOrderUrl", "u1", "refundConfig", "2")));
        // The second call sends only saveOrderUrl; exactly two rows afterwards shows it changed
        // the u1 row in place and left secretkey alone.
        assertEquals("ok", msg(call(session, "supplierApiConfig.json", "appId", "sup", "saveOrderUrl", "u2")));
        // Each row reads code name_appId, type cyyapi_appId, scope cyyapi, info the sent value and
        // pro the supplier's company name.
        assertEquals(List.of("secretkey_sup|cyyapi_sup|cyyapi|k1|供应商j2", "saveOrderUrl_sup|cyyapi_sup|cyyapi|u2|供应商j2"),
                jdbc.queryForList("SELECT CONCAT_WS('|', flag_setting_code, flag_setting_type, flag_setting_scope,"
                        + " flag_setting_info, flag_setting_pro) FROM dd_falgsetting WHERE tenant_code = 'j2'"
                        + " ORDER BY flag_setting_id", String.class));
        // The supplier gets userinfo_order 1 and the refundConfig value 2 as userinfo_opcode.
        assertEquals("1|2", jdbc.queryForObject("SELECT CONCAT_WS('|', userinfo_order, userinfo_opcode)"
                + " FROM um_userinfo WHERE tenant_code = 'j2'", String.class));
    }

    @Test
    void supplierApiConfigRefusesABlankOrUnknownAppId() throws Exception {
        MockHttpSession session = signIn("j2e");
        addSupplier("j2other");
        // An appId of only blanks counts as missing.
        assertEquals("supplierApiConfig appId is null", msg(call(session, "supplierApiConfig.json", "appId", " ")));
        // The supplier exists, but under tenant j2other, so the lookup in the session tenant j2e
        // finds none.
        assertEquals("供应商不存在", msg(call(session, "supplierApiConfig.json", "appId", "sup")));
    }

    @Test
    void loadCacheMakesSettingsReadableByTenantTypeAndCode() throws Exception {
        MockHttpSession session = signIn("j3");
        // Stored with type t_a and code c_a, so the cache key becomes j3-t_a-c_a.
        call(session, "saveFalgSetting.json", "flagSettingType", "t_a", "flagSettingCode", "c_a", "flagSettingInfo", "v");
        // A save alone does not reach the cache; nothing is readable until it is loaded.
        assertNull(con.getDdFalgSetting("j3", "t", "c", "a"));
        assertEquals("ok", msg(call(session, "queryDDFalgLoadCache.json")));
        // getDdFalgSetting with the parts t, c and a finds the value stored under type t_a and
        // code c_a.
        assertEquals("v", con.getDdFalgSetting("j3", "t", "c", "a"));
    }

    @Test
    void getSupplierApiConfigReadsTheSevenLoadedValues() throws Exception {
        MockHttpSession session = signIn("j4");
        addSupplier("j4");
        // Builds appId sup plus each name in URLS with the name followed by V as its value.
        List<String> params = new ArrayList<>(List.of("appId", "sup"));
        for (String url : URLS) {
            params.addAll(List.of(url, url + "V"));
        }
        call(session, "supplierApiConfig.json", params.toArray(new String[0]));
        // The load comes between saving and reading, since the get reads the loaded values.
        call(session, "queryDDFalgLoadCache.json");
        JsonNode config = call(session, "getSupplierApiConfig.json", "appId", "sup");
        for (String url : URLS) {
            assertEquals(url + "V", config.get(url).asText());
        }
        // An empty appId makes the endpoint throw SupperApiException, which MockMvc rethrows
        // wrapped in a ServletException instead of answering.
        assertInstanceOf(SupperApiException.class, assertThrows(ServletException.class,
                () -> call(session, "getSupplierApiConfig.json", "appId", "")).getCause());
    }

    @Test
    void saveFalgSettingStoresInTheSessionTenant() throws Exception {
        // The request's tenantCode other is ignored in favour of the session tenant j5.
        call(signIn("j5"), "saveFalgSetting.json", "flagSettingCode", "c5", "tenantCode", "other");
        // data_state reads 0 although the insert does not write that column.
        assertEquals(List.of("j5|0"), jdbc.queryForList("SELECT CONCAT_WS('|', tenant_code, data_state)"
                + " FROM dd_falgsetting WHERE flag_setting_code = 'c5'", String.class));
    }

    @Test
    void getFalgSettingGivesTheSettingAndNullForABlankId() throws Exception {
        MockHttpSession session = signIn("j6");
        call(session, "saveFalgSetting.json", "flagSettingCode", "c6", "flagSettingInfo", "v6");
        JsonNode setting = call(session, "getFalgSetting.json", "flagSettingId", idOf("j6", "c6").toString());
        assertEquals("c6|v6|0", setting.get("flagSettingCode").asText() + "|" + setting.get("flagSettingInfo").asText()
                + "|" + setting.get("dataState").asText());
        // A blank id answers an empty body, which call turns into null.
        assertNull(call(session, "getFalgSetting.json", "flagSettingId", ""));
    }

    @Test
    void updateFalgSettingWritesTheGivenFieldsOnly() throws Exception {
        MockHttpSession session = signIn("j7");
        call(session, "saveFalgSetting.json", "flagSettingCode", "c7", "flagSettingType", "t7", "flagSettingInfo", "v");
        String id = idOf("j7", "c7").toString();
        // Only flagSettingInfo is sent with the id.
        assertEquals("ok", msg(call(session, "updateFalgSetting.json", "flagSettingId", id, "flagSettingInfo", "w")));
        JsonNode setting = call(session, "getFalgSetting.json", "flagSettingId", id);
        // t7 survives, so fields left out of the request are not overwritten.
        assertEquals("t7|w", setting.get("flagSettingType").asText() + "|" + setting.get("flagSettingInfo").asText());
    }

    @Test
    void saveUpdateFalgSettingChangesTheInfoOrRefuses() throws Exception {
        MockHttpSession session = signIn("j8");
        call(session, "saveFalgSetting.json", "flagSettingCode", "c8", "flagSettingInfo", "v");
        String id = idOf("j8", "c8").toString();
        assertEquals("ok", msg(call(session, "saveUpdateFalgSetting.json", "flagSettingId", id, "flagSettingInfo", "w")));
        assertEquals("w", call(session, "getFalgSetting.json", "flagSettingId", id).get("flagSettingInfo").asText());
        // Without flagSettingInfo the endpoint refuses before touching the row.
        assertEquals("参数为空", msg(call(session, "saveUpdateFalgSetting.json", "flagSettingId", id)));
        // Id 0 matches no row, so the repository's zero-row message comes back with that id.
        assertEquals("找不到配置——0", msg(call(session, "saveUpdateFalgSetting.json", "flagSettingId", "0",
                "flagSettingInfo", "w")));
    }

    @Test
    void deleteFalgSettingRemovesTheSetting() throws Exception {
        MockHttpSession session = signIn("j9");
        call(session, "saveFalgSetting.json", "flagSettingCode", "c9");
        String id = idOf("j9", "c9").toString();
        assertEquals("ok", msg(call(session, "deleteFalgSetting.json", "flagSettingId", id)));
        // The deleted row reads back as an empty answer.
        assertNull(call(session, "getFalgSetting.json", "flagSettingId", id));
        // Deleting again affects no row and fails with the same id in the message.
        assertEquals("找不到配置——" + id, msg(call(session, "deleteFalgSetting.json", "flagSettingId", id)));
    }

    @Test
    void queryFalgSettingPageMatchesContainsInTheTenantNewestFirstByPage() throws Exception {
        MockHttpSession session = signIn("j10");
        for (String code : new String[] {"q10a", "x10", "q10b"}) {
            call(session, "saveFalgSetting.json", "flagSettingCode", code);
        }
        // q10c also contains q10 but belongs to another tenant, so it must never appear.
        call(signIn("j10x"), "saveFalgSetting.json", "flagSettingCode", "q10c");
        // Contains matching on 10 finds all three j10 codes in reverse save order, and the empty
        // memberMcode adds no filter.
        assertEquals(List.of("q10b", "x10", "q10a"), codes(call(session, "queryFalgSettingPage.json",
                "flagSettingCode", "10", "memberMcode", "").get("list")));
        assertEquals(List.of("q10b", "q10a"), codes(call(session, "queryFalgSettingPage.json",
                "flagSettingCode", "q10").get("list")));
        // With one row per page, page 2 skips q10b and gives q10a.
        assertEquals(List.of("q10a"), codes(call(session, "queryFalgSettingPage.json", "flagSettingCode", "q10",
                "page", "2", "rows", "1").get("list")));
    }

    @Test
    void updateFalgSettingStateMovesOnlyFromTheOldState() throws Exception {
        MockHttpSession session = signIn("j11");
        call(session, "saveFalgSetting.json", "flagSettingCode", "c11");
        String id = idOf("j11", "c11").toString();
        assertEquals("ok", msg(call(session, "updateFalgSettingState.json", "flagSettingId", id, "dataState", "2",
                "oldDataState", "0")));
        // The state is now 2, so a second move from 0 matches no row.
        assertNotEquals("ok", msg(call(session, "updateFalgSettingState.json", "flagSettingId", id, "dataState", "3",
                "oldDataState", "0")));
        assertEquals(2, call(session, "getFalgSetting.json", "flagSettingId", id).get("dataState").asInt());
    }

    @Test
    void serviceFeesStartAtZeroThenTakeTheUpdate() throws Exception {
        MockHttpSession session = signIn("j12");
        // Each pair is the endpoint suffix and the flag_setting_code its fee is stored under with
        // type serviceFee.
        String[][] fees = {{"", "mtwaimai"}, {"MC", "mtmaicai"}, {"XC", "xiecheng"}, {"MP", "mp"}};
        for (String[] fee : fees) {
            // An update that carries only n fails.
            assertEquals("操作失败", msg(call(session, "updateServiceFee" + fee[0] + ".json", "n", "1")));
            // With no stored fee, the get still answers a fee whose n is zero.
            assertEquals(BigDecimal.ZERO, call(session, "getServiceFee" + fee[0] + ".json").get("data").get("n")
                    .decimalValue());
            // One parameter set covers the field names of every fee bean: m, t, x, c, p, n and d.
            assertEquals("ok", msg(call(session, "updateServiceFee" + fee[0] + ".json", "m", "a", "t", "b", "x", "c",
                    "c", "d", "p", "e", "n", "2.5", "d", "1")));
            JsonNode data = call(session, "getServiceFee" + fee[0] + ".json").get("data");
            assertEquals("2.5|1", data.get("n").asText() + "|" + data.get("d").asText());
            // The fee lands in a setting row whose info text holds the amount.
            assertTrue(jdbc.queryForObject("SELECT flag_setting_info FROM dd_falgsetting WHERE tenant_code = 'j12'"
                    + " AND flag_setting_type = 'serviceFee' AND flag_setting_code = ?", String.class, fee[1])
                    .contains("2.5"));
        }
    }

    @Test
    void jdVopStateStartsTrueThenTakesTheUpdate() throws Exception {
        MockHttpSession session = signIn("j16");
        // Without a stored row the state reads true.
        assertTrue(call(session, "getJdVopState.json").get("data").asBoolean());
        assertEquals("ok", msg(call(session, "updateJdVopState.json", "state", "false")));
        assertEquals(false, call(session, "getJdVopState.json").get("data").asBoolean());
    }

    @Test
    void falgSettingForAtIsAddedThenUpdatedInPlace() throws Exception {
        MockHttpSession session = signIn("j17");
        // The first call adds the row; the second has to change that row, not add another.
        call(session, "updateFalgSettingForAt.json", "flagSettingInfo", "3");
        assertEquals("ok", msg(call(session, "updateFalgSettingForAt.json", "flagSettingInfo", "5")));
        JsonNode list = call(session, "queryFalgSettingPageForAt.json").get("list");
        // One row, with info 5 and flagSettingPro2 1.
        assertEquals("1|5|1", list.size() + "|" + list.get(0).get("flagSettingInfo").asText() + "|"
                + list.get(0).get("flagSettingPro2").asText());
    }

    @Test
    void falgSettingForPaydateIsTheTenantsOnlyInDataState0() throws Exception {
        MockHttpSession session = signIn("j18");
        call(session, "saveFalgSetting.json", "flagSettingCode", "paydate", "flagSettingScope", "oc");
        String id = idOf("j18", "paydate").toString();
        // The lookup finds this tenant's paydate row while its data state is still 0.
        assertEquals(id, call(session, "getFalgSettingForPaydate.json").get("flagSettingId").asText());
        call(session, "updateFalgSettingState.json", "flagSettingId", id, "dataState", "1", "oldDataState", "0");
        // Once its state is 1 the lookup finds nothing and answers empty.
        assertNull(call(session, "getFalgSettingForPaydate.json"));
    }

    @Test
    void paydateOfTheMemberKeepsOrTakesTheChannelAndReloadsTheCache() throws Exception {
        // Only m2 has a dis_channel row in tenant j19.
        jdbc.update("INSERT INTO dis_channel (channel_code, member_code, tenant_code) VALUES ('disCh', 'm2', 'j19')");
        // Member, quality and the channel expected on the stored row: the retailer keeps its
        // session channel, the supplier takes the one from dis_channel.
        String[][] members = {{"m1", "retailer", "sessionCh"}, {"m2", "supplier", "disCh"}};
        for (String[] member : members) {
            MockHttpSession session = signIn("j19", member[0], member[1]);
            // The type is the member code, so the two members' settings and their cache keys stay
            // apart.
            call(session, "saveFalgSettingByPaydate.json", "flagSettingCode", "paydate", "flagSettingType", member[0],
                    "flagSettingInfo", "30");
            String id = call(session, "getFalgSettingByPaydate.json").get("flagSettingId").asText();
            call(session, "updateFalgSettingByPaydate.json", "flagSettingId", id, "flagSettingInfo", "45");
            JsonNode setting = call(session, "getFalgSettingByPaydate.json");
            // Member code and name come from the session, the scope is oc though none was sent,
            // and the info holds the update.
            assertEquals(String.join("|", member[0], member[0] + "公司", "oc", member[2], "45"), String.join("|",
                    setting.get("memberMcode").asText(), setting.get("memberMname").asText(),
                    setting.get("flagSettingScope").asText(), setting.get("channelCode").asText(),
                    setting.get("flagSettingInfo").asText()));
            // The cache holds the updated value without a call to queryDDFalgLoadCache, so the
            // paydate endpoints reload it themselves.
            assertEquals("45", SupDisUtil.getMap(FalgSettingCon.DdFalgSettingKey, "j19-" + member[0] + "-paydate"));
        }
    }

    @Test
    void falgSettingForChargeIsTheTenantsServiceCharge() throws Exception {
        MockHttpSession session = signIn("j20");
        // Without a ServiceCharge row the answer is empty.
        assertNull(call(session, "getFalgSettingForCharge.json"));
        call(session, "saveFalgSetting.json", "flagSettingCode", "ServiceCharge", "flagSettingType", "ServiceCharge",
                "flagSettingInfo", "0.06");
        assertEquals("0.06", call(session, "getFalgSettingForCharge.json").get("flagSettingInfo").asText());
    }

    @Test
    void orderMenuBarFallsBackToTheDefaultTenantThenTheSixFixed() throws Exception {
        MockHttpSession session = signIn("j21");
        // While neither j21 nor tenant 00000000 has a menu row, six fixed entries come back, the
        // first 全部 and the last 已取消 with dataState -1.
        JsonNode fixed = call(session, "queryOrderMenuBar.json").get("data");
        assertEquals("6|全部|已取消|-1", fixed.size() + "|" + fixed.get(0).get("title").asText() + "|"
                + fixed.get(5).get("title").asText() + "|" + fixed.get(5).get("dataState").asText());
        String[] menu = {"flagSettingCode", "orderMenuBar", "flagSettingType", "orderMenuBar", "flagSettingInfo"};
        // A row in tenant 00000000 replaces the fixed list for j21, with the title from
        // flagSettingInfo and dataState from flagSettingPro.
        call(signIn("00000000"), "saveFalgSetting.json", append(menu, "默认", "flagSettingPro", "9"));
        assertEquals("默认|9", title(call(session, "queryOrderMenuBar.json")));
        // j21's own row then wins over the default tenant's.
        call(session, "saveFalgSetting.json", append(menu, "自有", "flagSettingPro", "8"));
        assertEquals("自有|8", title(call(session, "queryOrderMenuBar.json")));
    }

    private String[] append(String[] params, String... more) {
        List<String> all = new ArrayList<>(List.of(params));
        all.addAll(List.of(more));
        return all.toArray(new String[0]);
    }

    /**
     * Gives title|dataState of the only entry, or null when the list does not hold exactly one.
     */
    private String title(JsonNode answer) {
        JsonNode data = answer.get("data");
        return data.size() == 1 ? data.get(0).get("title").asText() + "|" + data.get(0).get("dataState").asText() : null;
    }
}
