/*
 * Exposes Spring MVC JSON endpoints that read and write tenant-scoped flag settings through
 * DdFalgSettingServiceRepository. Each setting is a record identified by code, type, scope and
 * tenant, with its value as text in flagSettingInfo. Supplier API settings are upserted as one
 * record per field, with codes shaped key_appId, and are read back from the distributed cache map
 * named by DdFalgSettingKey rather than from the repository. Service-fee and auto-listing settings
 * hold JSON or "true"/"false" text and are created with defaults by their get endpoints, so the
 * matching update endpoints find nothing until a get has run. Most writes stamp the tenant code
 * from the request.
 */
package com.altelio.laser.controller.ddFalgSetting.controller;

import com.altelio.laser.controller.common.enumc.MemQua;
import com.altelio.laser.controller.core.auth.UserSession;
import com.altelio.laser.controller.core.bean.HtmlJsonReBean;
import com.altelio.laser.controller.facade.dd.domain.DdFalgSettingDomain;
import com.altelio.laser.controller.facade.dd.domain.DdFalgSettingReDomain;
import com.altelio.laser.controller.facade.dd.repository.DdFalgSettingServiceRepository;
import com.altelio.laser.controller.facade.dis.repository.DisChannelServiceRepository;
import com.altelio.laser.controller.facade.um.domain.UmUserinfoReDomainBean;
import com.altelio.laser.controller.facade.um.repository.UserServiceRepository;
import com.altelio.laser.controller.springmvc.SpringmvcController;
import com.yqbsoft.laser.service.suppercore.SupperApiException;
import com.yqbsoft.laser.service.suppercore.cache.dis.SupDisUtil;
import com.yqbsoft.laser.service.suppercore.transformer.SupQueryResult;
import com.yqbsoft.laser.service.tool.util.JsonUtil;
import com.yqbsoft.laser.service.tool.util.ListUtil;
import com.yqbsoft.laser.service.tool.util.StringUtils;

import domain.ServiceFee;
import domain.ServiceFeeMP;
import domain.ServiceFeeXc;
import domain.SupplierApiConfig;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import utils.EncryptUtil;

/**
 * @Description 系统变量服务api接口
 */
@Controller
@RequestMapping(value = { "/web/dd/falgSetting" }, name = "系统变量服务")
public class FalgSettingCon extends SpringmvcController {
    // Prefix for every log message in this controller, joined with the method name so log lines
    // can be traced back to the endpoint that wrote them.
    private static String CODE = "dd.falgSetting.con";

    // Used only by updateFalgSettingByPaydate, to find the channel code of a non-retailer member.
    @Autowired
    private DisChannelServiceRepository disChannelServiceRepository;

    @Override
    protected String getContext() {
        // Context name this controller reports to the SpringmvcController base class.
        return "falgSetting";
    }
    /** dis缓存类型type */
    public static final String DdFalgSettingKey = "DdFalgSetting-key";

    // Backing store for every endpoint here except createPrivatekey and getSupplierApiConfig,
    // which never touch it.
    @Autowired
    private DdFalgSettingServiceRepository ddFalgSettingServiceRepository;
    // Used by supplierApiConfig to find the supplier user whose code equals the appId, and by
    // makeSupplierApiConfigList to persist changes to that user.
    @Autowired
    private UserServiceRepository userServiceRepository;

    @RequestMapping(value = "createPrivatekey.json", name = "生成供应商aes秘钥")
    @ResponseBody
    public HtmlJsonReBean createPrivatekey(HttpServletRequest request) {
        // A new key is generated on every call and nothing here stores it; it only persists once a
        // client sends it back as secretkey to supplierApiConfig.
        return new HtmlJsonReBean(EncryptUtil.generateAESSecretKey());
    }

    @RequestMapping(value = "supplierApiConfig.json", name = "供应商三方api地址更新配置接口")
    @ResponseBody
    public HtmlJsonReBean supplierApiConfig(HttpServletRequest request,SupplierApiConfig supplierApiConfig) {
        // Rejects a missing body or a blank appId before any lookup, because appId is the suffix
        // of every setting code this endpoint writes.
        if(supplierApiConfig==null){
            this.logger.error(CODE+".supplierApiConfig is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "supplierApiConfig is null");
        }
        if (StringUtils.isBlank(supplierApiConfig.getAppId())) {
            this.logger.error(CODE+".supplierApiConfig appId is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "supplierApiConfig appId is null");
        }
        String appId = supplierApiConfig.getAppId();
        String tenantCode = this.getTenantCode(request);
        // The supplier must already exist as a user whose code is the appId within the caller's
        // tenant; its tenant code and company name are copied onto each new setting record.
        UmUserinfoReDomainBean userinfoByCode = userServiceRepository.getUserinfoByCode(appId, tenantCode);
        if (userinfoByCode==null){
            this.logger.error(CODE+".supplierApiConfig userinfoByCode is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "供应商不存在");
        }
        // Collects only the records that still have to be inserted. Records that already existed
        // are updated during list building, and a null entry stands in for them.
        List<DdFalgSettingReDomain> ddFalgSettingReDomains =new ArrayList<>();
        // Building the list may throw SupperApiException when a code matches more than one record.
        // Any earlier updates have already been written by then, but no new records are inserted,
        // because insertion only happens in the loop below.
        makeSupplierApiConfigList(supplierApiConfig, appId, userinfoByCode, ddFalgSettingReDomains);
        if(ddFalgSettingReDomains.size()!=0){
            for (DdFalgSettingReDomain ddFalgSettingReDomain:ddFalgSettingReDomains){
                // Skipping nulls means an existing setting is never inserted a second time. For
                // example, a request with saveOrderUrl already stored and refundApplyUrl new
                // yields [null, newRecord], and only refundApplyUrl is saved.
                if (ddFalgSettingReDomain != null) {//null为已有配置，已更新
                    ddFalgSettingServiceRepository.saveFalgSetting(ddFalgSettingReDomain);
                }
            }
        }
        // Success is reported without checking the results of the individual saves.
        return new HtmlJsonReBean();
    }

    // Walks the request fields in a fixed order. Each non-blank field becomes one setting whose
    // code is the field name plus "_" plus appId, and blank fields are left untouched, so a
    // partial request only changes what it carries. refundConfig is the exception: it is stored on
    // the supplier user record and never becomes a setting.
    private void makeSupplierApiConfigList(SupplierApiConfig supplierApiConfig, String appId, UmUserinfoReDomainBean userinfoByCode, List<DdFalgSettingReDomain> ddFalgSettingReDomains) {
        if(StringUtils.isNotBlank(supplierApiConfig.getSecretkey())){
            ddFalgSettingReDomains.add(makeDdFalgSettingReDomain(supplierApiConfig.getSecretkey(), userinfoByCode, appId,"secretkey"));
            // The first time a secret key is stored for a supplier whose userinfoOrder is 0, that
            // order is raised to 1 and saved. A later key change leaves it at 1 and does not write
            // the user again.
            if(userinfoByCode.getUserinfoOrder()==0){
                userinfoByCode.setUserinfoOrder(1);//供应商密钥生成
                userServiceRepository.updateUserinfo(userinfoByCode);
            }
        }
        if(StringUtils.isNotBlank(supplierApiConfig.getRefundConfig())){
            // The user object is shared with the secretkey step above. If both steps run, the
            // second updateUserinfo writes both the order change and the new opcode.
            userinfoByCode.setUserinfoOpcode(supplierApiConfig.getRefundConfig());//退款方式
            userServiceRepository.updateUserinfo(userinfoByCode);
        }
        if(StringUtils.isNotBlank(supplierApiConfig.getSaveOrderUrl())){
            ddFalgSettingReDomains.add(makeDdFalgSettingReDomain(supplierApiConfig.getSaveOrderUrl(), userinfoByCode, appId,"saveOrderUrl"));
        }
        if(StringUtils.isNotBlank(supplierApiConfig.getRefundApplyUrl())){
            ddFalgSettingReDomains.add(makeDdFalgSettingReDomain(supplierApiConfig.getRefundApplyUrl(), userinfoByCode, appId,"refundApplyUrl"));
        }
        if(StringUtils.isNotBlank(supplierApiConfig.getOrderStatusUrl())){
            ddFalgSettingReDomains.add(makeDdFalgSettingReDomain(supplierApiConfig.getOrderStatusUrl(), userinfoByCode, appId,"orderStatusUrl"));
        }
        if(StringUtils.isNotBlank(supplierApiConfig.getRefundPackageUrl())){
            ddFalgSettingReDomains.add(makeDdFalgSettingReDomain(supplierApiConfig.getRefundPackageUrl(), userinfoByCode, appId,"refundPackageUrl"));
        }
        if(StringUtils.isNotBlank(supplierApiConfig.getSendRefundCancelUrl())){
            ddFalgSettingReDomains.add(makeDdFalgSettingReDomain(supplierApiConfig.getSendRefundCancelUrl(), userinfoByCode, appId,"sendRefundCancelUrl"));
        }
        if(StringUtils.isNotBlank(supplierApiConfig.getSendGoodsAuditUrl())){
            ddFalgSettingReDomains.add(makeDdFalgSettingReDomain(supplierApiConfig.getSendGoodsAuditUrl(), userinfoByCode, appId,"sendGoodsAuditUrl"));
        }
    }

    // Upserts one supplier setting. It looks up records by the code key_appId and the supplier's
    // tenant only, not by type. Exactly one match is updated in place and null is returned. With
    // no match, a new unsaved record is returned for the caller to insert, and more than one match
    // aborts the whole request.
    private DdFalgSettingReDomain makeDdFalgSettingReDomain(String url,UmUserinfoReDomainBean userinfoByCode,String appId,String key) {
        String flagSettingCode = key+"_"+appId;
        Map<String,Object> ddParam = new HashMap<>();
        ddParam.put("flagSettingCode",flagSettingCode);
        ddParam.put("tenantCode",userinfoByCode.getTenantCode());
        SupQueryResult<DdFalgSettingReDomain> domainSupQueryResult = ddFalgSettingServiceRepository.queryFalgSettingPage(ddParam);
        if(domainSupQueryResult!=null&& ListUtil.isNotEmpty(domainSupQueryResult.getList())){
            // Several records under one code would make the update target ambiguous, so the
            // request fails instead of picking one.
            if(domainSupQueryResult.getList().size()!=1){
                this.logger.error(CODE+".makeDdFalgSettingReDomain.domainSupQueryResult", flagSettingCode);
                throw new SupperApiException("配置异常");
            }
            DdFalgSettingReDomain ddFalgSettingReDomain = domainSupQueryResult.getList().get(0);
            ddFalgSettingReDomain.setFlagSettingInfo(url);
            ddFalgSettingServiceRepository.updateFalgSetting(ddFalgSettingReDomain);
            // Null tells supplierApiConfig that nothing is left to insert for this key.
            return null;
        }
        DdFalgSettingReDomain ddFalgSettingReDomain = new DdFalgSettingReDomain();
        // A new record carries the supplier's company name in flagSettingPro, scope "cyyapi" and
        // type "cyyapi_"+appId. The code and type must keep this shape, because getDdFalgSetting
        // rebuilds cache keys from the same pattern.
        ddFalgSettingReDomain.setFlagSettingPro(userinfoByCode.getUserinfoCompname());
        ddFalgSettingReDomain.setFlagSettingCode(key+"_"+appId);
        ddFalgSettingReDomain.setFlagSettingScope("cyyapi");
        ddFalgSettingReDomain.setFlagSettingType("cyyapi_"+appId);
        ddFalgSettingReDomain.setFlagSettingInfo(url);
        ddFalgSettingReDomain.setTenantCode(userinfoByCode.getTenantCode());
        return ddFalgSettingReDomain;
    }

    /**
     * 租户编号+配置Type+配置CODE+appId拼接key获取配置信息
     * @param tenantCode
     * @return
     */
    public String  getDdFalgSetting(String tenantCode, String flagSettingType, String flagSettingCode,String appmanageIcode) {
        // Returns null without touching the cache when the tenant, type or code is blank.
        // appmanageIcode is not checked here.
        if (StringUtils.isBlank(tenantCode) || StringUtils.isBlank(flagSettingType) ||
                StringUtils.isBlank(flagSettingCode)) {
            return null;
        }
        // Builds the cache key as tenant-type_appId-code_appId, mirroring the type and code that
        // makeDdFalgSettingReDomain writes. For example, tenant "T1", type "cyyapi", code
        // "saveOrderUrl" and appId "A9" give "T1-cyyapi_A9-saveOrderUrl_A9".
        String key = tenantCode.concat("-").concat(flagSettingType+"_"+appmanageIcode).concat("-").concat(flagSettingCode+"_"+appmanageIcode);
        // Reads from the distributed cache map named by DdFalgSettingKey, not from the repository,
        // so a value is visible here only once that cache holds it.
        return SupDisUtil.getMap(DdFalgSettingKey,key);
    }

    @RequestMapping(value = "getSupplierApiConfig.json", name = "供应商三方api地址查询接口")
    @ResponseBody
    public Map<String, Object> getSupplierApiConfig(HttpServletRequest request ,String appId) {
        // A blank appId throws instead of returning an error bean, unlike the save endpoint.
        if (StringUtils.isBlank(appId)) {
            this.logger.error(CODE + ".querySupplierApiConfigs appId is null");
            throw new SupperApiException("appId is null");
        }
        String tenantCode = this.getTenantCode(request);
        Map<String, Object> configMap = new HashMap<>();
        // Each field is looked up separately under type "cyyapi" with the appId suffix. A field
        // that was never set, or is not cached, comes back as a null entry rather than a missing
        // key.
        configMap.put("secretkey",getDdFalgSetting(tenantCode, "cyyapi", "secretkey",appId));
        configMap.put("sendGoodsAuditUrl",getDdFalgSetting(tenantCode, "cyyapi", "sendGoodsAuditUrl",appId));
        configMap.put("saveOrderUrl",getDdFalgSetting(tenantCode, "cyyapi", "saveOrderUrl",appId));
        configMap.put("orderStatusUrl",getDdFalgSetting(tenantCode, "cyyapi", "orderStatusUrl",appId));
        configMap.put("refundApplyUrl",getDdFalgSetting(tenantCode, "cyyapi", "refundApplyUrl",appId));
        configMap.put("refundPackageUrl",getDdFalgSetting(tenantCode, "cyyapi", "refundPackageUrl",appId));
        configMap.put("sendRefundCancelUrl",getDdFalgSetting(tenantCode, "cyyapi", "sendRefundCancelUrl",appId));
        return configMap;
    }

    @RequestMapping(value = "saveUpdateFalgSetting.json", name = "新增或者更新订单配置")
    @ResponseBody
    public HtmlJsonReBean saveUpdateFalgSetting(HttpServletRequest request, DdFalgSettingDomain ddFalgSettingDomain) {
        // A blank flagSettingInfo is rejected, because the value is the only field this endpoint
        // changes.
        if (null == ddFalgSettingDomain||StringUtils.isBlank(ddFalgSettingDomain.getFlagSettingInfo())) {
            this.logger.error(CODE + ".saveUpdateFalgSetting", JsonUtil.buildNormalBinder().toJson(ddFalgSettingDomain));
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "参数为空");
        }
        // The stored record is loaded by id and only its info is replaced. Code, type, tenant and
        // every other field sent in the request are ignored.
        DdFalgSettingReDomain falgSetting = ddFalgSettingServiceRepository.getFalgSetting(ddFalgSettingDomain.getFlagSettingId());
        if (null==falgSetting) {
            this.logger.error(CODE + ".saveUpdateFalgSetting", ddFalgSettingDomain.getFlagSettingId());
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "找不到配置——"+ddFalgSettingDomain.getFlagSettingId());
        }
        falgSetting.setFlagSettingInfo(ddFalgSettingDomain.getFlagSettingInfo());
        return ddFalgSettingServiceRepository.updateFalgSetting(falgSetting);
    }

    @RequestMapping(value = "saveFalgSetting.json", name = "增加系统变量服务")
    @ResponseBody
    public HtmlJsonReBean saveFalgSetting(HttpServletRequest request, DdFalgSettingDomain ddFalgSettingDomain) {
        if (null == ddFalgSettingDomain) {
            this.logger.error(CODE + ".saveFalgSetting", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        // The tenant code always comes from the request, replacing any tenant the client put in
        // the body.
        ddFalgSettingDomain.setTenantCode(this.getTenantCode(request));
        return ddFalgSettingServiceRepository.saveFalgSetting(ddFalgSettingDomain);
    }

    @RequestMapping(value = "getFalgSetting.json", name = "获取系统变量服务信息")
    @ResponseBody
    public DdFalgSettingReDomain getFalgSetting(String flagSettingId) {
        if (StringUtils.isBlank(flagSettingId)) {
            this.logger.error(CODE + ".getFalgSetting", "param is null");
            return null;
        }
        // A non-numeric id makes Integer.valueOf throw NumberFormatException instead of returning
        // null.
        return ddFalgSettingServiceRepository.getFalgSetting(Integer.valueOf(flagSettingId));
    }


    @RequestMapping(value = "updateFalgSetting.json", name = "更新系统变量服务")
    @ResponseBody
    public HtmlJsonReBean updateFalgSetting(HttpServletRequest request, DdFalgSettingDomain ddFalgSettingDomain) {
        if (null == ddFalgSettingDomain) {
            this.logger.error(CODE + ".updateFalgSetting", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        // The same tenant overwrite as saveFalgSetting; all other fields are passed to the
        // repository as sent.
        ddFalgSettingDomain.setTenantCode(this.getTenantCode(request));
        return ddFalgSettingServiceRepository.updateFalgSetting(ddFalgSettingDomain);
    }


    /**
     * 更新服务费设置
     *
     * @param request
     * @param serviceFee
     * @return
     */
    @RequestMapping(value = "updateServiceFeeMC.json", name = "更新买团买菜费用设置")
    @ResponseBody
    public HtmlJsonReBean updateServiceFeeMC(HttpServletRequest request, ServiceFee serviceFee) {
        // The whole ServiceFee object is serialized as JSON into flagSettingInfo, replacing the
        // previous value entirely, not merging field by field.
        if (null == serviceFee) {
            this.logger.error(CODE + ".updateFalgSetting", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "参数为空");
        }
        // Finds the record with code "mtmaicai" and type "serviceFee" for the caller's tenant.
        DdFalgSettingReDomain ddFalgSetting = getDdFalgSetting(request, "mtmaicai");
        // Only getServiceFeeMC creates this record, so an update before any get on this tenant
        // fails here.
        if (null == ddFalgSetting) {
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "操作失败");
        }
        ddFalgSetting.setFlagSettingInfo(JsonUtil.buildNormalBinder().toJson(serviceFee));
        return ddFalgSettingServiceRepository.updateFalgSetting(ddFalgSetting);
    }

    @RequestMapping(value = "getServiceFeeMC.json", name = "获取美团买菜费用设置")
    @ResponseBody
    public HtmlJsonReBean getServiceFeeMC(HttpServletRequest request) {
        // The first call for a tenant creates the record. Later calls deserialize whatever JSON is
        // stored.
        DdFalgSettingReDomain ddFalgSetting = getDdFalgSetting(request, "mtmaicai");
        ServiceFee serviceFee = new ServiceFee();
        if (null == ddFalgSetting) {
            DdFalgSettingDomain falgSettingDomain = new DdFalgSettingDomain();
            falgSettingDomain.setFlagSettingCode("mtmaicai");
            falgSettingDomain.setFlagSettingType("serviceFee");
            // Default values written to storage and returned on the first call: M "", T "0", N
            // zero and D "0".
            serviceFee.setM("");
            serviceFee.setT("0");
            serviceFee.setN(BigDecimal.ZERO);
            serviceFee.setD("0");
            falgSettingDomain.setFlagSettingInfo(JsonUtil.buildNormalBinder().toJson(serviceFee));
            falgSettingDomain.setTenantCode(this.getTenantCode(request));
            HtmlJsonReBean htmlJsonReBean = ddFalgSettingServiceRepository.saveFalgSetting(falgSettingDomain);
            // The defaults are returned only when the insert succeeded. Otherwise the repository's
            // failure bean goes back unchanged.
            if (htmlJsonReBean.isSuccess()) {
                return new HtmlJsonReBean(serviceFee);
            }
            return htmlJsonReBean;
        }
        String flagSettingInfo = ddFalgSetting.getFlagSettingInfo();

        // Stored JSON that does not fit ServiceFee goes through the binder as is; the result is
        // not checked.
        serviceFee = JsonUtil.buildNormalBinder().getJsonToObject(flagSettingInfo, ServiceFee.class);
        return new HtmlJsonReBean(serviceFee);
    }


    /**
     * 更新服务费设置
     *
     * @param request
     * @param serviceFee
     * @return
     */
    @RequestMapping(value = "updateServiceFee.json", name = "更新美团外卖费用设置")
    @ResponseBody
    public HtmlJsonReBean updateServiceFee(HttpServletRequest request, ServiceFee serviceFee) {
        // Same pattern as updateServiceFeeMC, but the record is keyed by code "mtwaimai" and is
        // created only by getServiceFee.
        if (null == serviceFee) {
            this.logger.error(CODE + ".updateFalgSetting", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "参数为空");
        }
        DdFalgSettingReDomain ddFalgSetting = getDdFalgSetting(request, "mtwaimai");
        if (null == ddFalgSetting) {
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "操作失败");
        }
        ddFalgSetting.setFlagSettingInfo(JsonUtil.buildNormalBinder().toJson(serviceFee));
        return ddFalgSettingServiceRepository.updateFalgSetting(ddFalgSetting);
    }

    @RequestMapping(value = "getServiceFee.json", name = "获取美团外卖费用设置")
    @ResponseBody
    public HtmlJsonReBean getServiceFee(HttpServletRequest request) {
        // Lazily creates the "mtwaimai" serviceFee record with the same defaults as the "mtmaicai"
        // one. The two records are independent, so changing one never affects the other.
        DdFalgSettingReDomain ddFalgSetting = getDdFalgSetting(request, "mtwaimai");
        ServiceFee serviceFee = new ServiceFee();
        if (null == ddFalgSetting) {
            DdFalgSettingDomain falgSettingDomain = new DdFalgSettingDomain();
            falgSettingDomain.setFlagSettingCode("mtwaimai");
            falgSettingDomain.setFlagSettingType("serviceFee");
            serviceFee.setM("");
            serviceFee.setT("0");
            serviceFee.setN(BigDecimal.ZERO);
            serviceFee.setD("0");
            falgSettingDomain.setFlagSettingInfo(JsonUtil.buildNormalBinder().toJson(serviceFee));
            falgSettingDomain.setTenantCode(this.getTenantCode(request));
            HtmlJsonReBean htmlJsonReBean = ddFalgSettingServiceRepository.saveFalgSetting(falgSettingDomain);
            if (htmlJsonReBean.isSuccess()) {
                return new HtmlJsonReBean(serviceFee);
            }
            return htmlJsonReBean;
        }
        String flagSettingInfo = ddFalgSetting.getFlagSettingInfo();

        // Returns the stored JSON as a ServiceFee. Fields missing from it are left as the binder
        // leaves them.
        serviceFee = JsonUtil.buildNormalBinder().getJsonToObject(flagSettingInfo, ServiceFee.class);
        return new HtmlJsonReBean(serviceFee);
    }


    @RequestMapping(value = "getJdVopState.json", name = "获取vop自动上下架状态")
    @ResponseBody
    public HtmlJsonReBean getJdVopState(HttpServletRequest request) {
        // Uses the three-argument lookup, because this flag has type "jdvop" rather than
        // "serviceFee".
        DdFalgSettingReDomain ddFalgSetting = getDdFalgSetting(request, "Jd_Up_State", "jdvop");
        if (null == ddFalgSetting) {
            DdFalgSettingDomain falgSettingDomain = new DdFalgSettingDomain();
            falgSettingDomain.setFlagSettingCode("Jd_Up_State");
            falgSettingDomain.setFlagSettingType("jdvop");
            // A tenant with no record starts as enabled: the text "true" is stored and true is
            // returned.
            falgSettingDomain.setFlagSettingInfo("true");
            falgSettingDomain.setTenantCode(this.getTenantCode(request));
            HtmlJsonReBean htmlJsonReBean = ddFalgSettingServiceRepository.saveFalgSetting(falgSettingDomain);
            if (htmlJsonReBean.isSuccess()) {
                return new HtmlJsonReBean(true);
            }
            return htmlJsonReBean;
        }
        String flagSettingInfo = ddFalgSetting.getFlagSettingInfo();
        // Only the exact text "true" reads as enabled. Any other stored value, such as "1", "TRUE"
        // or an empty string, is reported as false.
        return new HtmlJsonReBean("true".equals(flagSettingInfo));
    }

    @RequestMapping(value = "updateJdVopState.json", name = "修改vop自动上下架状态")
    @ResponseBody
    public HtmlJsonReBean updateJdVopState(HttpServletRequest request, String state) {
        // Only null is rejected. The state text is stored verbatim, so any value other than "true"
        // will read back as false from getJdVopState.
        if (null == state) {
            this.logger.error(CODE + ".updateJdVopState", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "参数为空");
        }
        DdFalgSettingReDomain ddFalgSetting = getDdFalgSetting(request, "Jd_Up_State", "jdvop");
        // The record exists only after getJdVopState has run once for this tenant.
        if (null == ddFalgSetting) {
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "操作失败");
        }
        ddFalgSetting.setFlagSettingInfo(state);
        return ddFalgSettingServiceRepository.updateFalgSetting(ddFalgSetting);
    }


    /**
     * 更新服务费设置
     *
     * @param request
     * @param serviceFeeXc
     * @return
     */
    @RequestMapping(value = "updateServiceFeeXC.json", name = "更新携程服务费设置")
    @ResponseBody
    public HtmlJsonReBean updateServiceFeeXC(HttpServletRequest request, ServiceFeeXc serviceFeeXc) {
        if (null == serviceFeeXc) {
            this.logger.error(CODE + ".updateFalgSetting", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "参数为空");
        }
        // Finds the "xiecheng" serviceFee record, which only getServiceFeeXC creates, and replaces
        // its JSON with the ServiceFeeXc fields.
        DdFalgSettingReDomain ddFalgSetting = getDdFalgSetting(request, "xiecheng");
        if (null == ddFalgSetting) {
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "操作失败");
        }
        ddFalgSetting.setFlagSettingInfo(JsonUtil.buildNormalBinder().toJson(serviceFeeXc));
        return ddFalgSettingServiceRepository.updateFalgSetting(ddFalgSetting);
    }

    @RequestMapping(value = "getServiceFeeXC.json", name = "获取携程服务费设置设置")
    @ResponseBody
    public HtmlJsonReBean getServiceFeeXC(HttpServletRequest request) {
        // First call per tenant stores and returns defaults: X "", C "0", N zero and D "0". Later
        // calls deserialize the stored JSON as ServiceFeeXc.
        DdFalgSettingReDomain ddFalgSetting = getDdFalgSetting(request, "xiecheng");
        ServiceFeeXc serviceFeeXc = new ServiceFeeXc();
        if (null == ddFalgSetting) {
            DdFalgSettingDomain falgSettingDomain = new DdFalgSettingDomain();
            falgSettingDomain.setFlagSettingCode("xiecheng");
            falgSettingDomain.setFlagSettingType("serviceFee");
            serviceFeeXc.setX("");
            serviceFeeXc.setC("0");
            serviceFeeXc.setN(BigDecimal.ZERO);
            serviceFeeXc.setD("0");
            falgSettingDomain.setFlagSettingInfo(JsonUtil.buildNormalBinder().toJson(serviceFeeXc));
            falgSettingDomain.setTenantCode(this.getTenantCode(request));
            HtmlJsonReBean htmlJsonReBean = ddFalgSettingServiceRepository.saveFalgSetting(falgSettingDomain);
            if (htmlJsonReBean.isSuccess()) {
                return new HtmlJsonReBean(serviceFeeXc);
            }
            return htmlJsonReBean;
        }
        String flagSettingInfo = ddFalgSetting.getFlagSettingInfo();
        serviceFeeXc = JsonUtil.buildNormalBinder().getJsonToObject(flagSettingInfo, ServiceFeeXc.class);
        return new HtmlJsonReBean(serviceFeeXc);
    }

    /**
     * 更新服务费设置
     *
     * @param request
     * @param serviceFeeMP
     * @return
     */
    @RequestMapping(value = "updateServiceFeeMP.json", name = "更新门票服务费设置")
    @ResponseBody
    public HtmlJsonReBean updateServiceFeeMP(HttpServletRequest request, ServiceFeeMP serviceFeeMP) {
        if (null == serviceFeeMP) {
            this.logger.error(CODE + ".updateFalgSetting", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "参数为空");
        }
        // Record code "mp", created only by getServiceFeeMP; without it this update fails.
        DdFalgSettingReDomain ddFalgSetting = getDdFalgSetting(request, "mp");
        if (null == ddFalgSetting) {
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "操作失败");
        }
        ddFalgSetting.setFlagSettingInfo(JsonUtil.buildNormalBinder().toJson(serviceFeeMP));
        return ddFalgSettingServiceRepository.updateFalgSetting(ddFalgSetting);
    }

    @RequestMapping(value = "getServiceFeeMP.json", name = "获取门票服务费设置设置")
    @ResponseBody
    public HtmlJsonReBean getServiceFeeMP(HttpServletRequest request) {
        // Lazily creates the "mp" record with defaults M "", P "0", N zero and D "0", otherwise
        // returns the stored JSON as ServiceFeeMP.
        DdFalgSettingReDomain ddFalgSetting = getDdFalgSetting(request, "mp");
        ServiceFeeMP serviceFeeMP = new ServiceFeeMP();
        if (null == ddFalgSetting) {
            DdFalgSettingDomain falgSettingDomain = new DdFalgSettingDomain();
            falgSettingDomain.setFlagSettingCode("mp");
            falgSettingDomain.setFlagSettingType("serviceFee");
            serviceFeeMP.setM("");
            serviceFeeMP.setP("0");
            serviceFeeMP.setN(BigDecimal.ZERO);
            serviceFeeMP.setD("0");
            falgSettingDomain.setFlagSettingInfo(JsonUtil.buildNormalBinder().toJson(serviceFeeMP));
            falgSettingDomain.setTenantCode(this.getTenantCode(request));
            HtmlJsonReBean htmlJsonReBean = ddFalgSettingServiceRepository.saveFalgSetting(falgSettingDomain);
            if (htmlJsonReBean.isSuccess()) {
                return new HtmlJsonReBean(serviceFeeMP);
            }
            return htmlJsonReBean;
        }
        String flagSettingInfo = ddFalgSetting.getFlagSettingInfo();
        serviceFeeMP = JsonUtil.buildNormalBinder().getJsonToObject(flagSettingInfo, ServiceFeeMP.class);
        return new HtmlJsonReBean(serviceFeeMP);
    }


    // Lookup shared by all the service-fee endpoints. The type is fixed to "serviceFee" and the
    // tenant comes from the request. If several records match, the first in the order the
    // repository returns wins, and an empty or null result gives null.
    @SuppressWarnings("unchecked")
    private DdFalgSettingReDomain getDdFalgSetting(HttpServletRequest request, String flagSettingCode) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("flagSettingCode", flagSettingCode);
        param.put("flagSettingType", "serviceFee");
        String tenantCode = this.getTenantCode(request);
        param.put("tenantCode", tenantCode);
        SupQueryResult<DdFalgSettingReDomain> ddFalgSettingReDomainSupQueryResult = ddFalgSettingServiceRepository.queryFalgSettingPage(param);

        if (null != ddFalgSettingReDomainSupQueryResult && !ListUtil.isEmpty(ddFalgSettingReDomainSupQueryResult.getList())) {
            return ddFalgSettingReDomainSupQueryResult.getList().get(0);
        }
        return null;
    }

    // Same lookup with the type chosen by the caller; used by the auto-listing flag with type
    // "jdvop".
    @SuppressWarnings("unchecked")
    private DdFalgSettingReDomain getDdFalgSetting(HttpServletRequest request, String flagSettingCode, String flagSettingType) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("flagSettingCode", flagSettingCode);
        param.put("flagSettingType", flagSettingType);
        String tenantCode = this.getTenantCode(request);
        param.put("tenantCode", tenantCode);
        SupQueryResult<DdFalgSettingReDomain> ddFalgSettingReDomainSupQueryResult = ddFalgSettingServiceRepository.queryFalgSettingPage(param);
        if (null != ddFalgSettingReDomainSupQueryResult && !ListUtil.isEmpty(ddFalgSettingReDomainSupQueryResult.getList())) {
            return ddFalgSettingReDomainSupQueryResult.getList().get(0);
        }
        return null;
    }

    @RequestMapping(value = "deleteFalgSetting.json", name = "删除系统变量服务")
    @ResponseBody
    public HtmlJsonReBean deleteFalgSetting(String flagSettingId) {
        if (StringUtils.isBlank(flagSettingId)) {
            this.logger.error(CODE + ".deleteFalgSetting", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        // A non-numeric id throws NumberFormatException instead of returning the error bean.
        return ddFalgSettingServiceRepository.deleteFalgSetting(Integer.valueOf(flagSettingId));
    }

    @RequestMapping(value = "queryFalgSettingPage.json", name = "查询系统变量服务分页列表")
    @ResponseBody
    public SupQueryResult<DdFalgSettingReDomain> queryFalgSettingPage(HttpServletRequest request) {
        // Filters come from the request through the base class. The order and fuzzy flags are
        // added only when a map was built, and a null map is passed to the repository as is.
        Map<String, Object> param = makeMapParam(request);
        if (null != param) {
            param.put("order", true);
            param.put("fuzzy", true);
        }
        return ddFalgSettingServiceRepository.queryFalgSettingPage(param);
    }

    @RequestMapping(value = "updateFalgSettingState.json", name = "更新系统变量服务状态")
    @ResponseBody
    public HtmlJsonReBean updateFalgSettingState(String flagSettingId, Integer dataState, Integer oldDataState) {
        if (StringUtils.isBlank(flagSettingId)) {
            this.logger.error(CODE + ".updateFalgSettingState", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        // Both the new and the previous state are passed through unchanged; how they are compared
        // is left to the repository.
        return ddFalgSettingServiceRepository.updateFalgSettingState(Integer.valueOf(flagSettingId), dataState, oldDataState);
    }
    /**
     * 设置参数缓存:后台参数配置完毕后去刷新缓存
     * @return HtmlJsonReBean
     */
    @RequestMapping(value = "queryDDFalgLoadCache.json", name = "DDFalg加载CACHE")
    @ResponseBody
    public HtmlJsonReBean queryDDFalgLoadCache() {
        // Rebuilds the settings cache that getDdFalgSetting and getSupplierApiConfig read from.
        // Call it after changes made through endpoints that do not refresh it themselves.
        return ddFalgSettingServiceRepository.queryFalgSettingCache();
    }

    /**
     * 查询时效性(dateTime)配置信息
     *
     * @return
     */
    @RequestMapping(value = "queryFalgSettingPageForAt.json", name = "查询系统变量服务分页列表")
    @ResponseBody
    public SupQueryResult<DdFalgSettingReDomain> queryFalgSettingPageForAt(HttpServletRequest request) {
        // Request filters are kept, but code and type are forced to "dateTime", so this lists only
        // that setting whatever the client asks for.
        Map<String, Object> param = assemMapParam(request);
        param.put("flagSettingCode", "dateTime");
        param.put("flagSettingType", "dateTime");
        return ddFalgSettingServiceRepository.queryFalgSettingPage(param);
    }

    /**
     * 更新订单时效性
     *
     * @param request
     * @param
     * @return
     */
    @RequestMapping(value = "updateFalgSettingForAt.json", name = "增加/修改系统变量服务")
    @ResponseBody
    public HtmlJsonReBean saveFalgSettingForAt(HttpServletRequest request, DdFalgSettingDomain ddFalgSettingDomain) {
        if (null == ddFalgSettingDomain) {
            this.logger.error(CODE + ".saveFalgSetting", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        // Looks up the tenant's "dateTime" record to decide between insert and update, so each
        // tenant keeps at most one such record through this endpoint.
        Map<String, Object> params = new HashMap<>();
        params.put("flagSettingCode", "dateTime");
        params.put("flagSettingType", "dateTime");
        params.put("tenantCode", getTenantCode(request));
        List<DdFalgSettingReDomain> list = ddFalgSettingServiceRepository.queryFalgSettingPage(params).getList();
        // First save: code and type are fixed, flagSettingPro2 is set to "1", and a blank value
        // defaults to "1" before inserting.
        if (list.size() == 0) {
            // 需要设置code 和type

            ddFalgSettingDomain.setFlagSettingCode("dateTime");
            ddFalgSettingDomain.setFlagSettingType("dateTime");
            ddFalgSettingDomain.setFlagSettingPro2("1");
            if (StringUtils.isBlank(ddFalgSettingDomain.getFlagSettingInfo())) {
                ddFalgSettingDomain.setFlagSettingInfo("1");
            }
            ddFalgSettingDomain.setTenantCode(this.getTenantCode(request));
            return ddFalgSettingServiceRepository.saveFalgSetting(ddFalgSettingDomain);

        }
        DdFalgSettingReDomain ddFalgSettingReDomain = list.get(0);
        // Updates target the first existing record by copying its id onto the incoming object. The
        // rest of the stored record is replaced by the request's fields, and flagSettingPro2 is
        // not set on this path.
        ddFalgSettingDomain.setFlagSettingId(ddFalgSettingReDomain.getFlagSettingId());
        this.logger.error(CODE + "saveFalgSettingForAt.json:DdFalgSettingReDomain=", JsonUtil.buildNormalBinder().toJson(ddFalgSettingReDomain));

        ddFalgSettingDomain.setFlagSettingCode("dateTime");
        ddFalgSettingDomain.setFlagSettingType("dateTime");
        // A blank value again falls back to "1", so the stored info is never left blank by this
        // endpoint.
        if (StringUtils.isBlank(ddFalgSettingDomain.getFlagSettingInfo())) {
            ddFalgSettingDomain.setFlagSettingInfo("1");
        }
        ddFalgSettingDomain.setTenantCode(this.getTenantCode(request));
        return ddFalgSettingServiceRepository.updateFalgSetting(ddFalgSettingDomain);
    }

    /**
     * 查询订单时效性
     */
    @RequestMapping(value = "getFalgSettingForPaydate.json", name = "查询订单时效性")
    @ResponseBody
    public DdFalgSettingReDomain queryFalgSettingForPaydate(HttpServletRequest request) {
        Map<String, Object> param = assemMapParam(request);
        if (null != param) {
            param.put("order", true);
            param.put("fuzzy", true);
        }
        // Narrows the request filters to code "paydate", scope "oc" and data state 0. The result
        // is the first match, or null when none exists.
        param.put("flagSettingCode", "paydate");
        param.put("flagSettingScope", "oc");
        param.put("DATA_STATE", 0);
        SupQueryResult<DdFalgSettingReDomain> ddFalgSettingReDomainSupQueryResult = ddFalgSettingServiceRepository.queryFalgSettingPage(param);
        if (null != ddFalgSettingReDomainSupQueryResult && !ListUtil.isEmpty(ddFalgSettingReDomainSupQueryResult.getList())) {
            return ddFalgSettingReDomainSupQueryResult.getList().get(0);
        }
        return null;
    }

    /**
     * 通过平台增加系统变量服务
     *
     * @param request
     * @param ddFalgSettingDomain
     * @return
     */
    @RequestMapping(value = "saveFalgSettingByPaydate.json", name = "增加系统变量服务（订单时效性）")
    @ResponseBody
    public HtmlJsonReBean saveFalgSettingByPaydate(HttpServletRequest request, DdFalgSettingDomain ddFalgSettingDomain) {
        if (null == ddFalgSettingDomain) {
            this.logger.error(CODE + ".saveFalgSetting", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        // The channel, tenant, scope "oc" and member code and name all come from the session and
        // request, overriding the body. The setting code itself is taken from the client.
        UserSession userSession = this.getUserSession(request);
        ddFalgSettingDomain.setChannelCode(getNowChannel(request));
        ddFalgSettingDomain.setTenantCode(this.getTenantCode(request));
        ddFalgSettingDomain.setFlagSettingScope("oc");
        ddFalgSettingDomain.setMemberMcode(userSession.getUserPcode());
        ddFalgSettingDomain.setMemberMname(userSession.getMerberCompname());
        return ddFalgSettingServiceRepository.saveFalgSetting(ddFalgSettingDomain);
    }

    /**
     * 通过平台更新系统变量服务
     *
     * @param request
     * @param ddFalgSettingDomain
     * @return
     */
    @RequestMapping(value = "updateFalgSettingByPaydate.json", name = "更新系统变量服务（订单时效性）")
    @ResponseBody
    public HtmlJsonReBean updateFalgSettingByPaydate(HttpServletRequest request, DdFalgSettingDomain ddFalgSettingDomain) {
        if (null == ddFalgSettingDomain) {
            this.logger.error(CODE + ".updateFalgSetting", "param is null");
            return new HtmlJsonReBean(HtmlJsonReBean.ERRORCODE, "null");
        }
        UserSession userSession = this.getUserSession(request);
        // The channel is cleared first, so retailers save with no channel. Only non-retailers get
        // a channel looked up by tenant and member code.
        ddFalgSettingDomain.setChannelCode(null);
        // This reads the session's quality value, which must be present; a null value would throw
        // here.
        if (!userSession.getUserinfoQuality().contains(MemQua.RETAILER.getCode())) {

            Map<String,Object> map =new HashMap<>();
            map.put("tenantCode",getTenantCode(request));
            map.put("memberCode",userSession.getUserPcode());
            map.put("memberMcode",userSession.getUserPcode());
            String channelCode = disChannelServiceRepository.queryChannelCode(map);
            this.logger.error(CODE + ".updateFalgSetting", "param is null"+channelCode);

            ddFalgSettingDomain.setChannelCode(channelCode);
        }
        ddFalgSettingDomain.setTenantCode(this.getTenantCode(request));
        ddFalgSettingDomain.setMemberMcode(userSession.getUserPcode());
        ddFalgSettingDomain.setMemberMname(userSession.getMerberCompname());
        // The update is written before the cache refresh, so readers of the cache see the new
        // value. The refresh result is ignored and the update result is returned.
        HtmlJsonReBean htmlJsonReBean = ddFalgSettingServiceRepository.updateFalgSetting(ddFalgSettingDomain);
        ddFalgSettingServiceRepository.queryFalgSettingCache();
        return htmlJsonReBean;
    }

    /**
     * 查询订单时效性
     */
    @RequestMapping(value = "getFalgSettingByPaydate.json", name = "查询订单时效性")
    @ResponseBody
    public DdFalgSettingReDomain getFalgSettingByPaydate(HttpServletRequest request) {
        Map<String, Object> param = assemMapParam(request);
        if (null != param) {
            param.put("order", true);
            param.put("fuzzy", true);
        }
        UserSession userSession = this.getUserSession(request);
        // Filters by the session member and data state 0 with no code filter, returning the first
        // active setting of that member.
        param.put("memberMcode", userSession.getUserPcode());
        param.put("DATA_STATE", 0);
        SupQueryResult<DdFalgSettingReDomain> ddFalgSettingReDomainSupQueryResult = ddFalgSettingServiceRepository.queryFalgSettingPage(param);
        if (null != ddFalgSettingReDomainSupQueryResult && !ListUtil.isEmpty(ddFalgSettingReDomainSupQueryResult.getList())) {
            return ddFalgSettingReDomainSupQueryResult.getList().get(0);
        }
        return null;
    }


    /**
     * 查询提现比例
     *
     * @param request
     * @return
     */
    @RequestMapping(value = "getFalgSettingForCharge.json", name = "查询系统变量（提现比例）")
    @ResponseBody
    public DdFalgSettingReDomain getFalgSettingForCharge(HttpServletRequest request) {
        Map<String, Object> param = assemMapParam(request);
        // Code and type are both forced to "ServiceCharge"; the first match or null is returned.
        param.put("flagSettingCode", "ServiceCharge");
        param.put("flagSettingType", "ServiceCharge");
        SupQueryResult<DdFalgSettingReDomain> queryResult = ddFalgSettingServiceRepository.queryFalgSettingPage(param);
        if (null != queryResult && !ListUtil.isEmpty(queryResult.getList())) {
            return queryResult.getList().get(0);
        }
        return null;
    }

    @RequestMapping(value = "queryOrderMenuBar.json", name = "获取订单菜单栏")
    @ResponseBody
    public HtmlJsonReBean queryOrderMenuBar(HttpServletRequest request) {
        Map<String, Object> param = assemMapParam(request);
        param.put("flagSettingCode", "orderMenuBar");
        param.put("flagSettingType", "orderMenuBar");
        SupQueryResult<DdFalgSettingReDomain> queryResult = ddFalgSettingServiceRepository.queryFalgSettingPage(param);
        // When the caller's tenant has no menu records, the query is repeated with tenant code
        // "00000000" before falling back to the built-in list.
        if (null == queryResult || ListUtil.isEmpty(queryResult.getList())) {
            param.put("tenantCode", "00000000");
            queryResult = ddFalgSettingServiceRepository.queryFalgSettingPage(param);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        if (null != queryResult && !ListUtil.isEmpty(queryResult.getList())) {
            // Each stored record becomes one tab: flagSettingInfo is the title and flagSettingPro
            // the state value. The records are listed in the order the repository returns them.
            for (DdFalgSettingReDomain ddFalgSettingReDomain : queryResult.getList()) {
                map = new HashMap<>();
                map.put("title", ddFalgSettingReDomain.getFlagSettingInfo());
                map.put("dataState", ddFalgSettingReDomain.getFlagSettingPro());
                list.add(map);
            }
        } else {
            //全部
            map.put("title", "全部");
            map.put("dataState", "");
            list.add(map);
            map = new HashMap<>();
            map.put("title", "待付款");
            map.put("dataState", 1);
            list.add(map);
            map = new HashMap<>();
            map.put("title", "待发货");
            map.put("dataState", 2);
            list.add(map);
            map = new HashMap<>();
            map.put("title", "已发货");
            map.put("dataState", 3);
            list.add(map);
            map = new HashMap<>();
            map.put("title", "已完成");
            map.put("dataState", 4);
            list.add(map);
            map = new HashMap<>();
            map.put("title", "已取消");
            map.put("dataState", -1);
            list.add(map);
        }
        return new HtmlJsonReBean(list);
    }

}
