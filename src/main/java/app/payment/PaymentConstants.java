/*
 * Holds one shared table of user-facing texts for the card-pay pages, as public fields that a
 * concrete subclass fills in. Every reader goes through the static current instance.
 */
package app.payment;

/**
 * The texts of the card-pay pages; PaymentStrings fills them, and current is the table in use.
 */
public abstract class PaymentConstants {
    /**
     * current is assigned once when the class loads. Readers that copy a field at their own class
     * init, as Strings.TrackEvents does, keep the old text if current is replaced afterwards.
     */
    public static PaymentConstants current = new PaymentStrings();

    public String copyright, supportBankLabel, supportBankTitle, directPay, loginPay, login;
    public String loginPayTitle, confirmPay, otherPayMethod, openFailed, retry, skip;
    public String getCode, getCodeAgain, agree, changeOne, reduceCoupon, noPointsAvailable;
    public String backToMerchant, idCard, officerCard, passport, homeReturnPermit, taiwanPermit;
    public String policeCard, soldierCard, otherCertificate, cardNumber, smsCode, password;
    public String phoneNumber, userName, loginPassword, cvn2, holderName, points;
    public String emptyLabel, expiry, certificateNumber, certificateType, countryCode, selectCountryCode;
    public String selectCertificateType, pleaseSelect, changeBankCard, edit, editBankCard, done;
    public String scanCardPay, back, otherMethod, accountHint, passwordHint, directPayNoLogin;
    public String pleaseWait, ok, cancel, tip, newVersion, upgradeNow;
    public String cancelUpgrade, confirmQuit, timeErrorMsg, networkError, systemError, notEmpty;
    public String enterCorrect, bankCardNumber, agreeTerms, signatureError, orderError, rootedWarning;
    public String sessionTimeout, noSdCard, digitalSignatureError, payTimeout, openTimeout, systemTimeout;
}
