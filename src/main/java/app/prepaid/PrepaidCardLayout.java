/*
 * Builds a prepaid phone-card payment form and drives the whole payment from it. The user picks a
 * card type, then a denomination, and enters a digits-only card number and password. The chosen
 * amount is compared with PayConfig.productPrice, and a confirmation dialog appears when the two
 * differ. Payment then runs as a chain: create an order, encrypt the card data on a worker thread,
 * post the signed request, and poll for the final state. Each step hands over to the next through
 * numeric message codes sent to one ResultHandler, and instance fields carry the data between
 * steps. The outcome is sent out as a broadcast Intent.
 */
package app.prepaid;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvodex.paymentuserinfo.VerificationActivity;

import account.AccountLoaderFactory;
import account.AccountServiceFactory;
import account.ResponseCallback;

import payment.CardEncryptor;
import app.payment.ChoiceListAdapter;
import app.payment.DialogFactory;
import app.payment.ResourceUtil;
import payment.VerifyEncoder;

import solnefen.DeviceInfo;
import solnefen.DisplayUtils;
import solnefen.PayConfig;
import solnefen.PayLogger;
import solnefen.UrlConfig;

import http.ClientFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Implements the focus and editor-action listener interfaces itself, so that onFocusChange and
 * onEditorAction can serve both text fields. Button and row clicks go through the separate
 * ClickHandler instead.
 */
public class PrepaidCardLayout extends FrameLayout implements View.OnFocusChangeListener, TextView.OnEditorActionListener {
    private RelativeLayout rootLayout = null;
    private RelativeLayout priceLayout = null;
    private RelativeLayout typeLayout = null;
    private TextView priceText =null;
    private TextView typeText = null;
    private EditText cardNumberInput = null;
    private EditText passwordInput = null;
    private ImageView priceChoiceIcon = null;
    private ImageView typeChoiceIcon = null;
    private Button payButton = null;
    private Dialog cardTypeDialog = null;
    private Dialog priceDialog = null;
    private Dialog tipDialog = null;
    /**
     * Stays -1 until applyCardType recognises a type name. Every price and pay path tests for -1
     * before going on.
     */
    private int cardTypeIndex = -1;
    /**
     * Holds the denomination labels built by applyCardType, such as "10元". showPriceDialog hands
     * them to its list adapter.
     */
    private List<String> options = null;
    /**
     * orderDate, merchantId and merchantKey are filled in only by the successful order response in
     * startPay. encryptCardInfo and sendPayRequest read them afterwards.
     */
    private String orderDate = "";
    private String merchantId = "";
    private String payMethodId = "";
    private String payChannelId = "";
    private String merchantKey = "";
    private String verifyString = "";
    /**
     * Both minimum lengths are set per card type in applyCardType. They stay 0, and so accept any
     * length, until a type is chosen.
     */
    private int cardNumberMinLength = 0;
    private int passwordMinLength = 0;
    /**
     * Set by encryptCardInfo just before sendPayRequest reads it.
     */
    private String payUrl = "";
    private Context context = null;

    private ProgressDialog progressDialog =  null;
    /**
     * Created in the constructor, so it delivers messages on the thread that built this view,
     * which must have a Looper. Worker-thread results come back to the views through this handler.
     */
    private Handler handler = null;

    /**
     * validateInput fills these with the typed text. encryptCardInfo then overwrites them with
     * their encrypted forms, and every pay attempt runs validateInput again.
     */
    private  String cardNumber = "";
    private  String cardPassword = "";
    /**
     * Kept as a decimal string. The price dialog sets it to a value such as "50.00", and a
     * card-type change resets it to "".
     */
    private  String amount = "0.0";
    private int retryCount = 0; //请求支付结果的重试次数
    /**
     * Records which branch started the payment: 1 means the card value equals the price, 11 means
     * it is higher and 12 means it is lower. Case 4 of the handler reads it. It is static, so all
     * instances share it.
     */
    private static int pendingAction = 1;

    /**
     * 是否为测试模式
     */
    private boolean testMode = false;
    /**
     * A single listener instance serves every clickable view. startPay detaches it from the pay
     * button, and the result cases attach it again.
     */
    private View.OnClickListener clickListener = new ClickHandler();
    
    /**
     * The handler must exist before the views are bound, because ChoiceListAdapter instances
     * created later are given it.
     */
    public PrepaidCardLayout(Context context) {
        super(context);
        this.context = context;
        handler = new ResultHandler();
        initViews();
        bindListeners();
    }

    /**
     * Inflates the prepaid-card layout and fills it to match this FrameLayout. Every widget field
     * is looked up by resource name through ResourceUtil, so a renamed id would give a null field
     * here.
     */
    private void initViews() {
        // 加载资源文件
        LayoutInflater inflater = LayoutInflater.from(context);
        rootLayout = (RelativeLayout) inflater.inflate(ResourceUtil.getLayoutId("paycenter_layout_prepaid_card"), null);

        addView(rootLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // 获取控件
        priceLayout = (RelativeLayout) rootLayout.findViewById(ResourceUtil.getViewId("la_prepaid_card_price_content"));
        typeLayout = (RelativeLayout) rootLayout.findViewById(ResourceUtil.getViewId("la_prepaid_card_type_content"));
        priceText = (TextView) rootLayout.findViewById(ResourceUtil.getViewId("tv_prepaid_card_price"));
        typeText = (TextView) rootLayout.findViewById(ResourceUtil.getViewId("tv_prepaid_card_type"));
        cardNumberInput = (EditText) rootLayout.findViewById(ResourceUtil.getViewId("et_prepaid_card_number"));
        passwordInput = (EditText) rootLayout.findViewById(ResourceUtil.getViewId("et_prepaid_card_pass"));
        priceChoiceIcon = (ImageView) rootLayout.findViewById(ResourceUtil.getViewId("iv_prepaid_card_price_choice"));
        typeChoiceIcon = (ImageView) rootLayout.findViewById(ResourceUtil.getViewId("iv_prepaid_card_type_choice"));
        payButton = (Button) rootLayout.findViewById(ResourceUtil.getViewId("btn_goto_pay_prepaid_card"));

    }

    /**
     * The two text fields also get the click listener, but ClickHandler matches none of its
     * branches for them, so tapping them only focuses them.
     */
    private void bindListeners() {
        priceLayout.setOnClickListener(clickListener);
        typeLayout.setOnClickListener(clickListener);
        priceChoiceIcon.setOnClickListener(clickListener);
        typeChoiceIcon.setOnClickListener(clickListener);
        cardNumberInput.setOnClickListener(clickListener);
        passwordInput.setOnClickListener(clickListener);

        cardNumberInput.setOnFocusChangeListener(this);
        passwordInput.setOnFocusChangeListener(this);

        cardNumberInput.setOnEditorActionListener(this);
        passwordInput.setOnEditorActionListener(this);

        payButton.setOnClickListener(clickListener);
        // Toggles testMode on each long press and shows the new value in a toast. Returning false
        // leaves the long press unconsumed.
        payButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                testMode = !testMode;
                Toast.makeText(getContext(), "充值是否是测试模式：" + testMode, Toast.LENGTH_SHORT).show();
                return false;
            }
        });
    }



    /**
     * Shows the denominations in options, tagged with code 103, which ResultHandler uses to store
     * the chosen amount. The dialog is centred and 80% of the screen wide; a 1080-pixel-wide
     * screen gives 864 pixels.
     */
    private void showPriceDialog() {

        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        PayDialogFrame frame = new PayDialogFrame(context);
        frame.setTitle("请选择充值卡面额");
        LinearLayout r_layout = (LinearLayout) factory.inflate(ResourceUtil.getLayoutId("paycenter_layout_prepaid_choice"), null);
        ListView listView = (ListView) r_layout.findViewById(ResourceUtil.getViewId("lv_prepaid_card_choice"));
        ChoiceListAdapter adapter1 = new ChoiceListAdapter(context, 103, options, handler);
        listView.setAdapter(adapter1);
        frame.addView(r_layout);
        // Any price dialog still showing is dismissed before the field is replaced, so no dialog
        // is left open without a reference.
        if(priceDialog != null && priceDialog.isShowing())
            priceDialog.dismiss();
        priceDialog = DialogFactory.create(context, frame);
        double notifyWidth = DisplayUtils.getScreenWidth(context);
        notifyWidth *= 0.8;
        WindowManager.LayoutParams params;
        Window dialogWindow = priceDialog.getWindow();
        params = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        params.y = 0;
        params.width = (int) notifyWidth;
        dialogWindow.setAttributes(params);
        priceDialog.show();
    }


    /**
     * Tells the user the card value went to the coin balance. It has only a confirm button, which
     * just dismisses it. Case 4 shows it when the sandbox flag is on and pendingAction is 12.
     */
    private  void showCoinSuccessDialog() {
        PayDialogFrame frame = new PayDialogFrame(context);
        frame.setTitle(ResourceUtil.getString("pay_title"));
        LinearLayout layout = (LinearLayout) LayoutInflater
                .from(context).inflate(ResourceUtil.getLayoutId("paycenter_layout_dialog_content"), null);
        TextView prompt = (TextView) layout.findViewById(ResourceUtil.getViewId("tv_paycenter_dialog_content"));
        prompt.setText("充值蚂蚁币成功，请到用户中心查看蚂蚁币余额");
        prompt.setVisibility(View.VISIBLE);
        frame.addView(layout);
        if(tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
        tipDialog = DialogFactory.create(context, frame);
        frame.setButton2(ResourceUtil.getString("Ensure"), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
            }
        });
        int screenWidth = DisplayUtils.getScreenWidth(context);
        int screenHeight = DisplayUtils.getScreenHeight(context);
        WindowManager.LayoutParams params;
        double notifyWidth = screenWidth;
        notifyWidth *= 0.8;

        // A landscape screen of 1920 by 1080 gets a 960-pixel dialog instead of the 1536 pixels
        // that 80% would give.
        if (screenHeight < screenWidth)
            notifyWidth = screenWidth * 0.5; //横屏时缩小弹框宽度
        Window dialogWindow = tipDialog.getWindow();
        params = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        params.y = 0;
        params.width = (int) notifyWidth;
        dialogWindow.setAttributes(params);
        // Touches outside the dialog are ignored, so only the button closes it.
        tipDialog.setCanceledOnTouchOutside(false);
        tipDialog.show();

    }
    /**
     * Lists the seven fixed card-type names with code 102. The handler matches the chosen name
     * word for word in applyCardType, so each string here must equal a branch there.
     */
    private void showCardTypeDialog() {
        PayDialogFrame frame = new PayDialogFrame(context);
        frame.setTitle("请选择充值卡类型");
        LinearLayout layout = (LinearLayout) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(ResourceUtil.getLayoutId("paycenter_layout_prepaid_choice"), null);
        ListView listView = (ListView) layout.findViewById(ResourceUtil.getViewId("lv_prepaid_card_choice"));
        List<String> typeNames = new ArrayList<String>();
        typeNames.add("全国移动充值卡");
        typeNames.add("全国联通一卡充");
        typeNames.add("全国电信卡");
        typeNames.add("福建移动呱呱通充值卡");
        typeNames.add("江苏移动充值卡");
        typeNames.add("辽宁移动电话缴费卡");
        typeNames.add("浙江移动缴费券");
        ChoiceListAdapter adapter = new ChoiceListAdapter(context, 102, typeNames, handler);
        listView.setAdapter(adapter);
        frame.addView(layout);
        if(cardTypeDialog != null && cardTypeDialog.isShowing())
            cardTypeDialog.dismiss();
        cardTypeDialog = DialogFactory.create(context, frame);
        double notifyWidth = DisplayUtils.getScreenWidth(context);
        notifyWidth *= 0.8;
        WindowManager.LayoutParams params;
        Window dialogWindow = cardTypeDialog.getWindow();
        params = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        params.y = 0;
        params.width = (int) notifyWidth;
        dialogWindow.setAttributes(params);
        cardTypeDialog.show();
    }


    /**
     * Asks the user to accept that a card worth less than the price will be converted into coins
     * instead. Cancel only closes the dialog. Confirm posts code 10, which runs startPay on the
     * handler thread.
     */
    private void showLowValueDialog() {
        PayDialogFrame frame = new PayDialogFrame(context);
        frame.setTitle(ResourceUtil.getString("pay_title"));
        LinearLayout layout = (LinearLayout) LayoutInflater
                .from(context).inflate(ResourceUtil.getLayoutId("paycenter_layout_dialog_content"), null);
        TextView prompt = (TextView) layout.findViewById(ResourceUtil.getViewId("tv_paycenter_dialog_content"));
        prompt.setText("充值卡面值不足以购买道具，将直接转换为蚂蚁币，供下次购买行为(转换为蚂蚁币需要扣除5%手续费)");
        prompt.setVisibility(View.VISIBLE);
        frame.addView(layout);
        if(tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
        tipDialog = DialogFactory.create(context, frame);
        frame.setButton1(ResourceUtil.getString("Cancel"), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tipDialog.dismiss();

            }
        });

        frame.setButton2(ResourceUtil.getString("Ensure"), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
                // Code 10 goes through the handler, not a direct call, so startPay runs on the
                // handler's thread.
                postMessage(10);

            }
        });
        int screenWidth = DisplayUtils.getScreenWidth(context);
        int screenHeight = DisplayUtils.getScreenHeight(context);
        WindowManager.LayoutParams params;
        double notifyWidth = screenWidth;
        notifyWidth *= 0.8;

        if (screenHeight < screenWidth)
            notifyWidth = screenWidth * 0.5; //横屏时缩小弹框宽度
        Window dialogWindow = tipDialog.getWindow();
        params = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        params.y = 0;
        params.width = (int) notifyWidth;
        dialogWindow.setAttributes(params);
        tipDialog.setCanceledOnTouchOutside(false);
        tipDialog.show();
    }

    /**
     * Warns that the part of the card value above the price will become coins. Its only button
     * confirms and posts code 10 to start payment. pendingAction has already been set to 11 by the
     * caller.
     */
    private void showHighValueDialog() {

        PayDialogFrame frame = new PayDialogFrame(context);
        frame.setTitle(ResourceUtil.getString("pay_title"));
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("paycenter_layout_dialog_content"), null);
        TextView prompt = (TextView) layout.findViewById(ResourceUtil.getViewId("tv_paycenter_dialog_content"));
        prompt.setText("您选择的充值卡金额高于商品金额，充值完成后剩余金额会转换为蚂蚁币，方便下次直接充值");
        prompt.setVisibility(View.VISIBLE);
        frame.addView(layout);
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
        tipDialog = DialogFactory.create(context, frame);
        frame.setButton2(ResourceUtil.getString("Ensure"), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
                postMessage(10);

            }
        });
        double notifyWidth = DisplayUtils.getScreenWidth(context);
        notifyWidth *= 0.8;
        WindowManager.LayoutParams params;
        Window dialogWindow = tipDialog.getWindow();
        params = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        params.y = 0;
        params.width = (int) notifyWidth;
        dialogWindow.setAttributes(params);
        tipDialog.setCanceledOnTouchOutside(false);
        tipDialog.show();
    }

    /**
     * Always returns true, so the keyboard action is always consumed. From the card-number field
     * any action moves focus to the password field. From the password field only IME_ACTION_DONE,
     * with no verification pending, starts the same checks as the pay button.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        if (v == cardNumberInput) {
            PayLogger.getInstance().debug("卡号");
            passwordInput.setFocusable(true);
            passwordInput.setFocusableInTouchMode(true);
            passwordInput.requestFocus();
        } else if (v == passwordInput && actionId == EditorInfo.IME_ACTION_DONE && !VerificationActivity.needsVerification(getContext())) {
            if (validateInput()) {
                double cardNumeral = Double.valueOf(amount);
                double price = Double.valueOf(PayConfig.productPrice);
                // A 100-yuan card for a price of 68 takes the higher-value branch. A 10-yuan card
                // for 68 takes the lower-value branch. Only equal values start paying at once.
                if ( cardNumeral > price) {
                    pendingAction = 11;
                    showHighValueDialog();
                } else if (cardNumeral < price) {
                    pendingAction = 12;
                    showLowValueDialog();
                }else {
                    pendingAction = 1;
                    startPay();
                }
            }
        }
        return true;
    }

    /**
     * Reads both fields into cardNumber and cardPassword, then checks in a fixed order and shows a
     * toast for the first failure only. The checks are: card type chosen, amount chosen, digits
     * only, number present, number long enough, password present, password long enough. It returns
     * true only when all of them pass.
     */
    private boolean validateInput() {
        cardNumber = cardNumberInput.getText().toString();
        cardPassword = passwordInput.getText().toString();
        // The star also matches an empty string, so empty fields pass this test and are caught by
        // the later emptiness checks.
        Pattern p = Pattern.compile("^[0-9]*$");

        Matcher mNum = p.matcher(cardNumber);
        Matcher mPwd = p.matcher(cardPassword);
        boolean isValid = mNum.matches();
        boolean isNumberOnly = mPwd.matches();
        // Double.valueOf("") throws after a card-type change has cleared amount. The catch block
        // below turns that into the "choose amount" toast.
        try {
            double cardNumeral = Double.valueOf(amount);
            double price = Double.valueOf(PayConfig.productPrice);
            String msg = "";
            Toast toast = null;
            // The card type is checked first, so a missing type is reported even when the amount
            // is also missing.
            if (cardTypeIndex == -1) {
                msg = "请选择充值卡类型。";
                toast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
            } else if (amount == null || amount.equals("") || amount.equals("0.00")) {
                msg = "请选择充值金额。";
                toast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
            } else if (!isValid || !isNumberOnly) {
                msg = "充值卡卡号和密码都必须为数字。";
                toast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
            } else if (cardNumber == null || cardNumber.trim().equals("")) {
                msg = "充值卡卡号不能为空。";
                toast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
            } else if (cardNumber.trim().length() < cardNumberMinLength) {
                msg = "充值卡卡号输入错误，请检查卡号重新输入";
                toast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
            } else if (cardPassword == null || cardPassword.equals("")) {
                msg = "充值卡密码不能为空。";
                toast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
            } else if (cardPassword.trim().length() < passwordMinLength) {
                msg = "充值卡密码输入错误，请检查密码重新输入";
                toast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
            } else {
                return true;
            }
            // Every branch that does not return assigns a toast, so it is never null when reached
            // here.
            toast.show();
        } catch (Exception e) {
            Toast.makeText(getContext(), "请选择充值金额。", Toast.LENGTH_SHORT).show();
        }
        // This is reached after a failed check or an exception, so false always means the user has
        // already seen a toast.
        return false;
    }

    /**
     * Routes clicks by comparing the view identity. The price row and its icon need a card type
     * first, the type row and its icon open the type list, and the pay button validates and then
     * picks the same three branches as onEditorAction.
     */
    private class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v == priceLayout) {
                if (cardTypeIndex == -1) {
                    Toast.makeText(getContext(), "请先选择充值卡类型。", Toast.LENGTH_SHORT).show();
                } else {
                    showPriceDialog();
                }
            } else if (v == typeLayout || v == typeChoiceIcon) {
                showCardTypeDialog();
            } else if (v == priceChoiceIcon) {
                if (cardTypeIndex == -1) {
                    Toast.makeText(getContext(), "请先选择充值卡类型。", Toast.LENGTH_SHORT).show();
                } else {
                    showPriceDialog();
                }
            } else if (v == payButton&&!VerificationActivity.needsVerification(getContext())) {
                if (validateInput()) {
                    double cardNumeral = Double.valueOf(amount);
                    double price = Double.valueOf(PayConfig.productPrice);
                    if ( cardNumeral > price) {
                        pendingAction = 11;
                        showHighValueDialog();
                    } else if (cardNumeral < price) {
                        pendingAction = 12;
                        showLowValueDialog();
                    }else {
                    pendingAction = 1;
                    startPay();}
                }
            }

        }
    }

    /**
     * Clears the hint while a field has focus and puts it back when focus leaves.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v == cardNumberInput) {
            if (hasFocus) {
                cardNumberInput.setHint("");
            } else {
                cardNumberInput.setHint("请输入充值卡序列号");
            }
        } else if (v == passwordInput) {
            if (hasFocus) {
                passwordInput.setHint("");
            } else {
                passwordInput.setHint("请输入充值卡密码");
            }
        }
    }

    /**
     * Runs every payment step and result on the handler's thread, chosen by msg.what. Codes 102
     * and 103 come from the choice lists. Code 1 starts encryption, and 10 starts the order. Codes
     * 2, 4, 5, 7, 8 and 9 end a payment attempt: they close the progress dialog and attach the pay
     * listener again.
     */
    private class ResultHandler extends Handler {
        @Override

        /**
         * 处理消息
         */
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any exception inside a case, such as a null msg.obj in case 5, is logged and
            // dropped, so the handler keeps running.
            try {
                switch (msg.what) {
                    case 102: {
                        // The selection is applied only while the type dialog is showing, so a
                        // late or repeated message after dismissal is ignored.
                        if (cardTypeDialog != null && cardTypeDialog.isShowing()) {
                            cardTypeDialog.dismiss();
                            String cardTypeName = msg.obj.toString();
                            typeText.setText(cardTypeName);
                            priceText.setText("请选择");
                            // Changing the type clears the amount and the price label, because the
                            // new type may offer other denominations.
                            amount = "";
                            applyCardType(cardTypeName);
                        }
                        break;
                    }
                    case 103: {
                        if (priceDialog != null && priceDialog.isShowing()) {
                            priceDialog.dismiss();
                            amount = msg.obj.toString();
                            priceText.setText(amount);
                            // Turns a label such as "50元" into "50.00" by cutting at the last 元. A
                            // label without that character makes lastIndexOf return -1, so
                            // substring throws and the catch block logs it.
                            amount = amount.substring(0, amount.lastIndexOf("元")) + ".00";
                        }
                        break;
                    }
                    case 3: {
                        Toast.makeText(getContext(), "请选择充值卡类型", Toast.LENGTH_SHORT).show();
                        PayLogger.getInstance().debug(msg.what+"当前充值卡类型无效");
                        break;
                    }
                    /* 加密卡密并发起支付*/
                    case 1: {
                        // encryptCardInfo starts its own thread, so this case returns at once.
                        encryptCardInfo();
                        break;
                    }
                    /* 获取订单失败*/
                    case 2: {
                        // Reached when the order request fails or returns no order id. The
                        // server's message, when present, is added to the toast.
                        payButton.setOnClickListener(clickListener);
                        dismissProgress();
                        String error = null;
                        if(msg.obj!=null)
                        error=(String) msg.obj;
                        Toast toast;
                        if (error != null) {
                            toast = Toast.makeText(getContext(), "获取订单失败，请稍后再试,错误原因：" + error, Toast.LENGTH_SHORT);
                        } else {
                            toast = Toast.makeText(getContext(), "获取订单失败，请稍后再试", Toast.LENGTH_SHORT);
                        }
                        toast.show();
                        PayLogger.getInstance().debug(msg.what+"获取订单失败");
                        break;
                    }
                    /* 支付成功*/
                    case 4: {
                        dismissProgress();
                        payButton.setOnClickListener(clickListener);
                        // When the sandbox flag is set, a card worth more than the price goes on
                        // to the coin recharge, and a lower-value card shows the coin notice.
                        // Every other success is broadcast straight away with the product fields
                        // from PayConfig.
                        if (PayConfig.sandboxEnabled && pendingAction == 11) {
                            chargeMayiCoin();
                        } else if(PayConfig.sandboxEnabled && pendingAction == 12){
                            showCoinSuccessDialog();
                        } else{
                            PayLogger.getInstance().debug("支付成功");
                            Intent intent = new Intent();
                            intent.setAction("com.pelvodex.payment.pay.prepaid");
                            intent.putExtra("payState", "success");
                            intent.putExtra("orderId", PayConfig.orderId);
                            intent.putExtra("productPrice", PayConfig.productPrice);
                            intent.putExtra("productDesc", PayConfig.productDesc);
                            intent.putExtra("productName", PayConfig.productName);
                            intent.putExtra("useMayiCoin", false);
                            context.sendBroadcast(intent);
                        }
                        break;
                    }
                    /* 支付失败*/
                    case 5: {
                        // Broadcasts the failure with msg.obj as the reason. Every sender of code
                        // 5 in this class sets obj, so the toString call has a value.
                        payButton.setOnClickListener(clickListener);
                        dismissProgress();
                        Toast.makeText(getContext(), "支付失败", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.setAction("com.pelvodex.payment.pay.prepaid");
                        intent.putExtra("orderId", PayConfig.orderId);
                        intent.putExtra("payState", "failed");
                        intent.putExtra("payFailedMsg", msg.obj.toString());
                        context.sendBroadcast(intent);
                        PayLogger.getInstance().debug(msg.what + "支付失败，失败原因：" + msg.obj);
                        break;
                    }
                    /* 支付请求错误*/
                    case 7: {
                        payButton.setOnClickListener(clickListener);
                        dismissProgress();
                        Toast.makeText(getContext(), "支付失败，充值卡请求参数错误，请稍候再试。", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    /* 蚂蚁币充值成功*/
                    case 8: {
                        // The coin recharge succeeded after a card payment. The broadcast still
                        // reports payState success and flags the coin outcome in a separate extra.
                        payButton.setOnClickListener(clickListener);
                        dismissProgress();
                        Intent intent1 = new Intent();
                        intent1.setAction("com.pelvodex.payment.pay.prepaid");
                        intent1.putExtra("orderId", PayConfig.orderId);
                        intent1.putExtra("payState", "success");
                        intent1.putExtra("useMayiCoin", true);
                        intent1.putExtra("chargeMayibi", "success");
                        context.sendBroadcast(intent1);
                        break;
                    }

                    /*蚂蚁币充值失败*/
                    case 9: {
                        // Even when the coin recharge fails, payState is success because the card
                        // payment itself went through. Only the coin extra says failed.
                        payButton.setOnClickListener(clickListener);
                        dismissProgress();
                        Intent intent2 = new Intent();
                        intent2.setAction("com.pelvodex.payment.pay.prepaid");
                        intent2.putExtra("orderId", PayConfig.orderId);
                        intent2.putExtra("payState", "success");
                        intent2.putExtra("useMayiCoin", true);
                        intent2.putExtra("chargeMayibi", "failed");
                        context.sendBroadcast(intent2);
                        break;
                    }

                    // This is the last case, so running past it leaves the switch without a break.
                    case 10: {
                        startPay();
                    }
                }
            } catch (Exception e) {
                PayLogger.getInstance().error("PrepaidCardLayout", e);
            }
        }


        /**
         * Sets the index, minimum lengths and channel identifiers for a type name, then builds the
         * denominations for that index. A name that matches no branch leaves the earlier values in
         * place.
         */
        private void applyCardType(String cardTypeName) {
            if (cardTypeName.equals("全国移动充值卡")) {
                cardTypeIndex = 0;
                cardNumberMinLength = 17;
                passwordMinLength = 18;
                payChannelId = "CMJFK00010001";
                payMethodId = "CMJFK";
            } else if (cardTypeName.equals("全国联通一卡充")) {
                cardTypeIndex = 1;
                cardNumberMinLength = 15;
                passwordMinLength = 19;
                payChannelId = "LTJFK00020000";
                payMethodId = "LTJFK";
            } else if (cardTypeName.equals("全国电信卡")) {
                cardTypeIndex = 2;
                cardNumberMinLength = 19;
                passwordMinLength = 18;
                payChannelId = "DXJFK00010001";
                payMethodId = "DXJFK";
            } else if (cardTypeName.equals("福建移动呱呱通充值卡")) {
                cardTypeIndex = 3;
                cardNumberMinLength = 16;
                passwordMinLength = 17;
                payChannelId = "CMJFK00010014";
                payMethodId = "CMJFK";
            } else if (cardTypeName.equals("江苏移动充值卡")) {
                cardTypeIndex = 4;
                cardNumberMinLength = 16;
                passwordMinLength = 17;
                payChannelId = "CMJFK00010111";
                payMethodId = "CMJFK";
            } else if (cardTypeName.equals("辽宁移动电话缴费卡")) {
                cardTypeIndex = 5;
                cardNumberMinLength = 16;
                passwordMinLength = 21;
                payChannelId = "CMJFK00010102";
                payMethodId = "CMJFK";
            } else if (cardTypeName.equals("浙江移动缴费券")) {
                cardTypeIndex = 6;
                cardNumberMinLength = 10;
                passwordMinLength = 8;
                payChannelId = "CMJFK00010112";
                payMethodId = "CMJFK";
            }

            // Case 0 and cases 3 and 2 have no break, so execution runs on into the next case.
            // Case 0 gives 10 to 500 yuan, and case 1 gives 20 to 500. Case 3 gives 10, 20, 30, 50
            // and 100. Case 2 gives 20 up to 100, and case 4 gives 30, 50 and 100.
            options = new ArrayList<String>();
            switch (cardTypeIndex) {
                case 0: {
                    options.add("10元");
                }
                case 1: {
                    options.add("20元");
                    options.add("30元");
                    options.add("50元");
                    options.add("100元");
                    options.add("200元");
                    options.add("300元");
                    options.add("500元");
                    break;
                }
                case 3: {
                    options.add("10元");
                }
                case 2: {
                    options.add("20元");
                }
                case 4: {
                    options.add("30元");
                    options.add("50元");
                    options.add("100元");
                    break;
                }
                case 5: {
                    options.add("10元");
                    options.add("20元");
                    options.add("30元");
                    options.add("50元");
                    options.add("100元");
                    break;
                }
                case 6: {
                    options.add("10元");
                    options.add("20元");
                    options.add("30元");
                    options.add("50元");
                    options.add("100元");
                    options.add("200元");
                    break;
                }
                // Reached only when no type has ever been recognised, leaving a single placeholder
                // entry.
                case -1: {
                    options.add("请选择");
                    break;
                }
            }
            // The maximum width of each field, in ems, is set from the same minimum lengths.
            cardNumberInput.setMaxEms(cardNumberMinLength);
            passwordInput.setMaxEms(passwordMinLength);
        }


        /**
         * 调用蚂蚁币充值
         */
        private void chargeMayiCoin() {
            // Sends the part of the card value above the price to the coin account. For a 100.00
            // card and a price of 68 the balance string is "32.0".
            double cardNumeral = Double.valueOf(amount);
            double price = Double.valueOf(PayConfig.productPrice);
            String balance = String.valueOf(cardNumeral - price);
            AccountServiceFactory.getAccountService(context).rechargeCoin(PayConfig
                    .currentUser.getUid(), balance, PayConfig.orderId, new ResponseCallback() {

                @Override
                public void onResponse(Object r) {
                    try {
                        if (r != null) {
                            // A non-null response is read as a Double holding the new coin balance
                            // and stored on the current user. A response of any other type throws
                            // and ends in code 9.
                            String result = String.valueOf(((Double) r).doubleValue());
                            PayConfig.currentUser.setMaYiCoin(result);
                            PayLogger.getInstance().debug("蚂蚁币充值成功，剩余蚂蚁币:" + result);
                            handler.sendEmptyMessage(8);
                        } else {
                            handler.sendEmptyMessage(9);
                        }
                    } catch (Exception e) {
                        PayLogger.getInstance().error("PrepaidCardLayout", e);
                        handler.sendEmptyMessage(9);
                    }
                }

                @Override
                public void onResponseError(Object err) {
                    // Both failure paths send code 9, so the card payment is still reported as a
                    // success.
                    PayLogger.getInstance().debug("蚂蚁币充值失败:" + (String) err);
                    handler.sendEmptyMessage(9);
                }
            });
        }

    }

    /**
     * 用于向{@link ResultHandler#handleMessage(Message)}发送消息。
     */
    public void postMessage(int val) {
        // Builds a message with only what set. It can be called from any thread, because the
        // handler's thread handles it.
        Message msg = new Message();
        msg.what = val;
        handler.sendMessage(msg);
    }

    /**
     * 加密卡密信息
     */
    private void encryptCardInfo() {
        // Encryption and the network request run on a new thread that is not the handler's. All
        // results go back through handler messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A missing card type posts code 3 and skips the request entirely.
                if (cardTypeIndex == -1) {
                    Message message = new Message();
                    message.what = 3;
                    handler.sendMessage(message);
                }else {
                    PayLogger.getInstance().debug("cardMoney-->" + amount);
                    try {
                        // The encrypted values replace the plain text in the fields, so
                        // sendPayRequest later sends them in encrypted form.
                        cardNumber = CardEncryptor.encrypt(cardNumber, merchantKey);
                        cardPassword = CardEncryptor.encrypt(cardPassword, merchantKey);

                        String tempMerchantId = merchantId;
                        String tempTime = orderDate;
                        String tempOrderId = PayConfig.orderId;
                        String tempAmount = amount;
                        String tempsn = cardNumber;
                        String tempPwd = cardPassword;
                        String tempPmId = payMethodId;
                        String tempPcId = payChannelId;
                        String tempKey = merchantKey;

                        // The verification text joins fixed key=value pairs in this exact order,
                        // including the merchant key, which is not sent as a field itself.
                        // Changing the order or a value here changes verifyString.
                        String verifyS = "version_id=2.00&merchant_id=" + tempMerchantId + "&order_date=" + tempTime + "&order_id=" + tempOrderId + "&amount=" + tempAmount + "&currency=RMB&cardnum1=" + tempsn + "&cardnum2=" + tempPwd + "&pm_id=" + tempPmId + "&pc_id=" + tempPcId + "&merchant_key=" + tempKey;
                        // The result is stored in verifyString, which is the field that
                        // sendPayRequest sends.
                        verifyString = VerifyEncoder.encode(verifyS, "");
                        PayLogger.getInstance().debug("充值卡信息验证串加密后:"+verifyString);
                        payUrl = UrlConfig.changeOrderUrl;
                        // The request runs on this worker thread. Any exception raised while
                        // encrypting or encoding leads to code 7.
                        sendPayRequest();                                     //向服务器发送支付请求加密串
                    } catch (Exception e) {
                        PayLogger.getInstance().error("PrepaidCardLayout", e);
                        postMessage(7);
                    }
                }
            }
        }).start();
    }

    /**
     * 向服务器发送支付请求
     */

    private void sendPayRequest() {
        // keyArr and valueArr are parallel, so the key at each index is sent with the value at the
        // same index. Any field added or removed must change both arrays at the same position.
        String[] keyArr = new String[]{
                "version_id",
                "merchant_id",
                "verifystring",

                "order_date",
                "order_id",
                "amount",
                "cardnum1",
                "cardnum2",
                "currency",
                "pm_id",
                "pc_id",
                "notify_url"
        };
        String[] valueArr = new String[]{
                "2.00",//版本号
                merchantId,
                verifyString,

                orderDate,
                PayConfig.orderId,
                amount,
                cardNumber,
                cardPassword,
                "RMB",
                payMethodId,
                payChannelId,
                UrlConfig.pay19NotifyUrl
        };
        // Starts with attempt count 0, so at most two posts are made.
        requestWithRetry(context, payUrl, keyArr, valueArr, 0);//向19pay发送支付请求
    }


    /**
     * 19pay支付请求，失败时最多尝试两次
     */
    public void requestWithRetry(final Context context, final String url, final String[] keys, final String[] values, final int limit) {
        // With limit 0 an exception leads to one retry with limit 1. A second exception calls with
        // limit 2, which posts code 7 without a third attempt.
        if (limit >= 2) {
            postMessage(7);
            return;
        }
        final int next = limit + 1;
            try {

                // The post is synchronous and runs on the calling thread, which here is the worker
                // thread from encryptCardInfo.
                String result = ClientFactory.getClient(ClientFactory.URL_POST).post(url, keys, values);
                PayLogger.getInstance().debug("19pay返回信息:" +result );
                if (result != null && result.trim().length() > 0) {
                    // Each substring runs from the opening tag to the start of the closing tag.
                    // For "<resultstr>6</resultstr>" this gives "<resultstr>6", and cutting after
                    // the first '>' then leaves "6". A missing tag or text that is not a number
                    // throws, and the catch block below retries the whole request.
                    String tempStr1 = result.substring(result.indexOf("<resultstr>"), result.indexOf("</resultstr>"));
                    String tempStr2 = result.substring(result.indexOf("<result>"), result.indexOf("</result>"));
                    String conStr1 = tempStr1.substring(tempStr1.indexOf(">") + 1);
                    String conStr2 = tempStr2.substring(tempStr2.indexOf(">") + 1);
                    int code =Integer.valueOf(conStr1);
                    int neededCode = 6; // 需要的code值
                    // A result value of "P" counts as accepted whatever the numeric code is. Both
                    // cases go on to polling.
                    if (conStr2.equals("P")) {
                        code = 6;
                    }
                    // A reply that parses but carries any other code is reported as a request
                    // error at once, with no retry.
                    if (code == neededCode) {
                        pollPayResult();
                    }else {
                        Message message = new Message();
                        message.what = 7;
                        handler.sendMessage(message);//支付请求错误
                    }
                } else {
                    postMessage(7);
                }
            } catch (Exception e) {
                PayLogger.getInstance().error("PaymentHttpRequestUtil", e);
                // Only exceptions are retried. An empty reply or a wrong code ends the attempt
                // with code 7.
                requestWithRetry(context, url, keys, values, next);
            }
    }

    /**
     * 起始支付
     */
    public void startPay() {
        // Creates the order for the current product and card amount. On success it stores the
        // order id, today's date and the merchant credentials, then posts code 1 so that
        // encryption begins.
        PayLogger.getInstance().debug("show19Pay");

        PayConfig.payType = "4";
        // Removing the listener blocks repeated payments until a handler case attaches it again at
        // the end of the attempt.
        payButton.setOnClickListener(null);

        // The progress dialog stays open until dismissProgress runs in one of the terminal handler
        // cases.
        progressDialog = ProgressDialog.show(context, "请稍候", "正在提交支付..."); //等待对话框
        String mobileinfo = DeviceInfo.getMobileInfo(context, PayConfig.orderId, PayConfig.payType, PayConfig.productName, PayConfig.productPrice, PayConfig.productDesc, null);

        String[] keys = new String[]{"mobileinfo", "cardPrice"};

        String[] vales = new String[]{mobileinfo, amount};

        AccountLoaderFactory.getAccountLoader().request(context, UrlConfig.pay19OrderUrl, keys,
                vales, new ResponseCallback() {  //创建19pay订单

                    /**
                     * 19pay创建订单返回数据
                     */
                    @Override
                    public void onResponse(Object result) {
                        if (result != null) {
                            String respString = (String) result;
                            try {
                                JSONObject json = new JSONObject(respString);
                                String ret = json.getString("status");
                                // Only status "1" is treated as an order. Any other status sends
                                // the server's message text with code 2.
                                if (ret.equals("1")) {
                                    PayConfig.orderId = json.getString("order_id");

                                    // The date has the form yyyyMMdd, for example 20240105, and is
                                    // later placed in both the verification text and the request.
                                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                                    Date dt = new Date(System.currentTimeMillis());
                                    orderDate = format.format(dt);

                                    // pay_channel_info holds a JSON object encoded as a string, so
                                    // it is parsed a second time before merchant_id and
                                    // merchant_key are read.
                                    json = new JSONObject(json.getString("pay_channel_info"));

                                    merchantId = json.getString("merchant_id");
                                    merchantKey = json.getString("merchant_key");
                                    PayLogger.getInstance().debug("orderId=" + PayConfig.orderId);
                                    // An empty or null order id counts as an order failure, even
                                    // though the status was "1".
                                    if (PayConfig.orderId == null || PayConfig.orderId.equals("")) {
                                        postMessage(2);
                                    } else {
                                        // The poll counter is reset here, so each new order gets
                                        // the full five polling attempts.
                                        retryCount = 0;
                                        postMessage(1);

                                    }
                                } else {
                                    String errorInfo = json.getString("message");
                                    Message message = Message.obtain();
                                    message.obj = errorInfo;
                                    message.what = 2;
                                    handler.sendMessage(message);
                                }
                            } catch (Exception e) {
                                PayLogger.getInstance().error("PrepaidCardLayout", e);
                                postMessage(2);
                            }
                        } else {
                            postMessage(2);
                        }
                    }

                    @Override
                    public void onResponseError(Object err) {
                        postMessage(2);
                    }

                });
    }

    /**
     * 轮询支付结果
     */
    private void pollPayResult() {
        // Allows five attempts, with retryCount running from 0 to 4. Each attempt waits before it
        // asks for the result. A clear success or failure stops the loop. An unreadable reply or a
        // request error counts up and calls this method again.
        if (retryCount < 5) {
            PayLogger.getInstance().debug("请求19Pay index:" + retryCount);
            try {
                // The waits grow by 2 seconds per attempt, giving 2, 4, 6, 8 and 10 seconds, or 30
                // seconds over all five. The sleep blocks whichever thread calls this method.
                Thread.sleep((retryCount + 1) * 2000);
            } catch (InterruptedException e) {
                PayLogger.getInstance().error("PrepaidCardLayout", e);
            }
            String mobileinfo2 = DeviceInfo.getMobileInfo(context, PayConfig.orderId, PayConfig.payType, PayConfig.productName, PayConfig.productPrice, PayConfig.productDesc, "");
            AccountLoaderFactory.getAccountLoader().request(context, UrlConfig.pay19ReturnUrl, new String[]{"mobileinfo",
                            "test", "cardPrice"},
                    new String[]{mobileinfo2, "0", amount}, new ResponseCallback() { //轮询支付结果

                        @Override
                        public void onResponse(Object r) {
                            boolean parseSuccess = false;
                            try {
                                String payResult = (String) r;
                                PayLogger.getInstance().debug("服务器返回这笔订单的最终支付情况 ------" + payResult);
                                // An empty reply throws on purpose, so that it reaches the same
                                // retry path as a parse error.
                                if (payResult != null && !payResult.equals("") && payResult.trim().length() > 0) {
                                    JSONObject json = new JSONObject(payResult);
                                    String status = json.getString("status");
                                    // Status "1" means paid, and status "0" means failed with the
                                    // server's message. Any other status still ends polling as a
                                    // failure with a fixed text.
                                    if (status.equals("1")) {
                                        PayLogger.getInstance().debug("支付方式" + PayConfig.payType + ",订单号：" + PayConfig.orderId + "支付成功 status:" + status);
                                        Message msg = Message.obtain();
                                        msg.what = 4;
                                        handler.sendMessage(msg); //交易成功
                                        parseSuccess = true;
                                    } else {
                                        if (status.equals("0")) {
                                            Message msg = Message.obtain();
                                            msg.what = 5;
                                            msg.obj = json.getString("message");
                                            handler.sendMessage(msg);
                                            parseSuccess = true;
                                        } else {
                                            Message msg = Message.obtain();
                                            msg.what = 5; //交易失败
                                            msg.obj = "支付失败~";
                                            handler.sendMessage(msg);
                                            parseSuccess = true;
                                        }
                                    }
                                } else {
                                    throw new Exception("服务器返回数据 payResult:" + payResult);
                                }
                            } catch (Exception e1) {
                                PayLogger.getInstance().error("PrepaidCardLayout", e1);
                            }
                            // parseSuccess stays false only when parsing threw. A reply that
                            // parsed, whatever its status, never triggers another poll.
                            if (!parseSuccess) {
                                retryCount++;
                                pollPayResult();
                            }
                        }

                        @Override
                        public void onResponseError(Object err) {
                            // A transport error uses one attempt and polls again.
                            retryCount++;
                            pollPayResult();
                        }
                    });
        } else {
            // After five attempts without an answer, the counter is reset and the payment is
            // reported as failed with code 5.
            retryCount = 0;
            PayLogger.getInstance().debug("19pay实际支付失败");
            Message msg = Message.obtain();
            msg.what = 5;
            msg.obj = "充值卡支付失败，请稍后再试";
            handler.sendMessage(msg);
        }
    }

    /**
     * Clears the field after dismissing, so a later call does nothing until startPay creates a new
     * dialog.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
