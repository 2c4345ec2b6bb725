package cn.com.garvotia.sdk.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * ISO 8583 message sent field by field as JSON: written under "Req" by BaseRequest, read from
 * "Detail" by BaseEntity. The keys are the field names (bf01 = message type, b02..b63 = fields).
 */
@Getter
@Setter
@JsonIgnoreProperties(ignoreUnknown = true)
public class PMCustomISO8583 implements Serializable {

    private String bf01;// 消息类型

    private String b02;// 卡号

    private String b03;// 处理码

    private String b04;// 交易金额(元)

    private String b11;// 流水号

    private String b12;// 时间

    private String b13;// 日期

    private String b14;// 卡有效期

    private String b22;// 服务点输入方式码

    private String b23;// 卡序号

    private String b35;// 二磁道数据

    private String b36;// 三磁道数据

    private String b37;// 系统参考号

    private String b38;// 授权号

    private String b41;// 终端号

    private String b42;// 商户号

    private String b45;// 坐标

    private String b47;

    private String b50;

    private String b51;// 自定义信息

    private String b52;// PIN

    private String b54;// 撤销金额

    private String b55;// IC卡55域

    private String b57;// TMS状态

    private String b601;// 交易类型

    private String b602;// 批次号

    private String b603;

    private String b621;// PIN工作密钥

    private String b622;// PIN密钥校验值

    private String b63;// 商户名称

    private String enckeyRoundNumber;

    private String pinKeyRoundNumber;

    private String ksn;// 设备序列号
}
