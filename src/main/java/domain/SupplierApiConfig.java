/*
 * Holds one supplier's API credentials and endpoint URLs, with Lombok generating getters, setters,
 * equals/hashCode and toString; a static helper builds the comma-separated list of per-supplier
 * property keys for these fields.
 */
package domain;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class SupplierApiConfig {
    private String appId;

    private String secretkey;

    private String sendGoodsAuditUrl;//发货申请

    private String saveOrderUrl;//下单

    private String orderStatusUrl;//订单查询

    private String refundApplyUrl;//发起退货申请

    private String refundPackageUrl;//获取退货的箱体信息

    private String sendRefundCancelUrl;//取消退货申请


    /**
     * Stored as a String flag; unlike the URL fields, it gets no key from
     * makeSupplierApiConfigKey.
     */
    private String refundConfig;//是否开启了退货申请

    /**
     * Returns seven keys, each being appId plus an underscore plus a field name, joined by commas.
     * For example, appId "a1" gives
     * "a1_secretkey,a1_sendGoodsAuditUrl,...,a1_sendRefundCancelUrl". A null appId becomes the
     * prefix "null_" through string concatenation.
     */
    public static String makeSupplierApiConfigKey(String appId) {
        StringBuffer supplierApiConfig = new StringBuffer();
        // Keys follow field declaration order from secretkey to sendRefundCancelUrl.
        supplierApiConfig.append(appId + "_" + "secretkey")
                .append(",")
                .append(appId + "_" + "sendGoodsAuditUrl")
                .append(",")
                .append(appId + "_" + "saveOrderUrl")
                .append(",")
                .append(appId + "_" + "orderStatusUrl")
                .append(",")
                .append(appId + "_" + "refundApplyUrl")
                .append(",")
                .append(appId + "_" + "refundPackageUrl")
                .append(",")
                .append(appId + "_" + "sendRefundCancelUrl");
        return supplierApiConfig.toString();
    }


}
