/*
 * Fills the label and message fields inherited from PaymentConstants with Simplified Chinese text
 * for the payment screens. The values cover buttons, identity document types, form field names,
 * input hints, dialog prompts and error messages. Several entries are String.format templates with
 * one %s. For example, VerifyClickListener formats notEmpty and enterCorrect with the reduceCoupon
 * label to build its messages.
 */
package app.payment;

public final class PaymentStrings extends PaymentConstants {

    public PaymentStrings() {
        this.copyright = "© 2015 示例公司版权所有";
        this.supportBankLabel = "支持银行";
        this.supportBankTitle = "支持银行";
        this.directPay = "直接付款";
        this.loginPay = "登录付款";
        this.login = "登录";
        this.loginPayTitle = "登录付款";
        this.confirmPay = "确认付款";
        this.otherPayMethod = "使用其他付款方式";
        this.openFailed = "开通失败";
        this.retry = "重试";
        this.skip = "跳过";
        this.getCode = "免费获取";
        // Template with one %s that the caller fills in.
        this.getCodeAgain = "再次获取(%s)";
        this.agree = "同意";
        this.changeOne = "换一张";
        this.reduceCoupon = "立减券";
        this.noPointsAvailable = "无行业积分可以使用";
        this.backToMerchant = "返回商户";
        // Identity document type names, through otherCertificate.
        this.idCard = "身份证";
        this.officerCard = "军官证";
        this.passport = "护照";
        this.homeReturnPermit = "回乡证";
        this.taiwanPermit = "台胞证";
        this.policeCard = "警官证";
        this.soldierCard = "士兵证";
        this.otherCertificate = "其他证件";
        // Form field labels, through countryCode; loginPassword holds the same text as password.
        this.cardNumber = "银联卡号";
        this.smsCode = "验证码";
        this.password = "密码";
        this.phoneNumber = "手机号";
        this.userName = "用户名";
        this.loginPassword = "密码";
        this.cvn2 = "CVN2";
        this.holderName = "姓名";
        this.points = "银联积分";
        this.emptyLabel = "";
        this.expiry = "有效期";
        this.certificateNumber = "证件号";
        this.certificateType = "证件类型";
        this.countryCode = "国际区号";
        // Selection prompts for the country code and certificate type pickers.
        this.selectCountryCode = "请选择国际区号";
        this.selectCertificateType = "请选择证件类型";
        this.pleaseSelect = "请选择";
        this.changeBankCard = "更换银行卡";
        this.edit = "编辑";
        this.editBankCard = "编辑银行卡";
        this.done = "完成";
        this.scanCardPay = "拍卡支付";
        this.back = "返回";
        this.otherMethod = "使用其他方式";
        // Input hints for the account and password fields.
        this.accountHint = "手机号/邮箱/用户名";
        this.passwordHint = "请输入密码";
        this.directPayNoLogin = "直接付款(免登录)";
        this.pleaseWait = "请稍候...";
        this.ok = "确定";
        this.cancel = "取消";
        this.tip = "提示";
        this.newVersion = "新版本";
        this.upgradeNow = "立即升级";
        // cancelUpgrade holds the same text as cancel.
        this.cancelUpgrade = "取消";
        // Dialog prompts, then error and timeout messages through the end of the constructor.
        this.confirmQuit = "交易尚未完成，确定放弃？";
        this.timeErrorMsg = "网络连接失败，可能由于手机时间异常导致，请检查。";
        this.networkError = "网络错误，请重试。";
        this.systemError = "系统错误，请重试。";
        // notEmpty and enterCorrect each take a field label in %s; the text around it stays fixed.
        this.notEmpty = "%s不能为空";
        this.enterCorrect = "请输入正确的%s";
        this.bankCardNumber = "银行卡卡号";
        this.agreeTerms = "请阅读并同意《用户协议》";
        this.signatureError = "软件签名异常，请核实来源。";
        this.orderError = "订单错误，请联系商户。";
        this.rootedWarning = "手机已经被破解，请注意个人信息安全。";
        this.sessionTimeout = "由于您长时间未操作,请退出重试。";
        this.noSdCard = "存储卡未找到，请插入存储卡重试。";
        this.digitalSignatureError = "数字签名验证不通过，请核实网络的安全性。";
        this.payTimeout = "支付超时,请联系商户确认支付结果。";
        this.openTimeout = "开通超时,请重试。";
        this.systemTimeout = "系统超时,请重试。";
    }
}
