/*
 * Plain holder for the chip data taken from an IC card after a read, as thirteen string fields
 * with a getter and setter each. It is nested inside PmSwipResult. It has no JSON annotations, so
 * a bean mapper names each property after its accessor, not after its field. Four accessor pairs
 * use snake case while their fields are camelCase, and that changes the names they appear under.
 */
package cn.com.garvotia.sdk.entity;

import java.io.Serializable;

/**
 * IC卡刷卡结果
 */
public class ICCardResult implements Serializable {
    private String aid;

    private String cardSequenceNumber;

    private String additionalTerminalCapabilities;

    private String cvmRslt;

    private String appCryptogram;

    private String terminalVerificationResults;

    private String issuerApplicationData;

    private String applicationInterchangeProfile;

    private String unpredictableNumber;

    private String transactionStatusInformation;

    private String applicationLabel;

    private String terminalCapabilities;

    private String appPreferredName;

    /**
     * The getter and setter names make a bean mapper such as Jackson expose this value as
     * terminal_capabilities; renaming the accessors renames that key.
     */
    public String getTerminal_capabilities() {
        return terminalCapabilities;
    }

    public void setTerminal_capabilities(String terminal_capabilities) {
        this.terminalCapabilities = terminal_capabilities;
    }

    /**
     * Exposed to bean mappers as app_preferred_name, after the accessor, not appPreferredName.
     */
    public String getApp_preferred_name() {
        return appPreferredName;
    }

    public void setApp_preferred_name(String appPreferredName) {
        this.appPreferredName = appPreferredName;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getApplicationInterchangeProfile() {
        return applicationInterchangeProfile;
    }

    public void setApplicationInterchangeProfile(String applicationInterchangeProfile) {
        this.applicationInterchangeProfile = applicationInterchangeProfile;
    }

    public String getTerminalVerificationResults() {
        return terminalVerificationResults;
    }

    public void setTerminalVerificationResults(String terminalVerificationResults) {
        this.terminalVerificationResults = terminalVerificationResults;
    }

    public String getCardSequenceNumber() {
        return cardSequenceNumber;
    }

    public void setCardSequenceNumber(String cardSequenceNumber) {
        this.cardSequenceNumber = cardSequenceNumber;
    }

    /**
     * Appears to bean mappers as transaction_status_information because of the accessor spelling.
     */
    public String getTransaction_status_information() {
        return transactionStatusInformation;
    }

    public void setTransaction_status_information(String transactionStatusInformation) {
        this.transactionStatusInformation = transactionStatusInformation;
    }

    public String getAdditionalTerminalCapabilities() {
        return additionalTerminalCapabilities;
    }

    public void setAdditionalTerminalCapabilities(String additionalTerminalCapabilities) {
        this.additionalTerminalCapabilities = additionalTerminalCapabilities;
    }

    /**
     * Appears to bean mappers as application_label, not applicationLabel.
     */
    public String getApplication_label() {
        return applicationLabel;
    }

    public void setApplication_label(String applicationLabel) {
        this.applicationLabel = applicationLabel;
    }

    public String getUnpredictableNumber() {
        return unpredictableNumber;
    }

    public void setUnpredictableNumber(String unpredictableNumber) {
        this.unpredictableNumber = unpredictableNumber;
    }

    public String getCvmRslt() {
        return cvmRslt;
    }

    public void setCvmRslt(String cvmRslt) {
        this.cvmRslt = cvmRslt;
    }

    public String getIssuerApplicationData() {
        return issuerApplicationData;
    }

    public void setIssuerApplicationData(String issuerApplicationData) {
        this.issuerApplicationData = issuerApplicationData;
    }

    public String getAppCryptogram() {
        return appCryptogram;
    }

    public void setAppCryptogram(String appCryptogram) {
        this.appCryptogram = appCryptogram;
    }
}
