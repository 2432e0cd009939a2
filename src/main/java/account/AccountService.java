package account;

import android.content.Context;

import java.util.List;

import app.data.ApkGiftList;
import app.data.ApkInfo;
import app.data.PromotionInfo;

/**
 * The SDK server's account, user-centre and coin calls. Every reply reaches the callback off the UI thread.
 */
public interface AccountService {
    void login(String name, String password, ResponseCallback callback);

    /** Registers an account with a chosen name and password. */
    void register(String name, String password, String phone, ResponseCallback callback);

    /** Registers an account with a name and password that the server picks. */
    void autoRegister(ResponseCallback callback);

    void logout(String name, ResponseCallback callback);

    /**
     * The only call here that takes a Context.
     */
    void fetchUpgradeRate(Context context, ResponseCallback callback);

    /** Completes the profile: sets a password and a phone. */
    void completeProfile(String name, String oldPassword, String password, String oldPhone, String phone,
                         ResponseCallback callback);

    void bindPhone(String uid, String phone, String code, ResponseCallback callback);

    void unbindPhone(String uid, String phone, String code, ResponseCallback callback);

    void sendCode(String uid, String phone, ResponseCallback callback);

    void checkBind(ResponseCallback callback);

    void changePassword(String uid, String oldPassword, String password, ResponseCallback callback);

    void requestMaYiCoin(String uid, ResponseCallback callback);

    void rechargeCoin(String uid, String coin, String orderId, ResponseCallback callback);

    void rechargeCard(String uid, String cardPassword, ResponseCallback callback);

    /** Sets the coin account's pay password. */
    void updatePayPassword(String uid, String name, String payPassword, ResponseCallback callback);

    void payWithCoin(String uid, String orderId, String productName, String productDesc, String productPrice,
                     String payType, String extraInfo, ResponseCallback callback);

    void deleteAccount(String cardNumber, String password, String cardPassword, ResponseCallback callback);

    /**
     * The only method here with a return value; every other call hands its result only to the
     * callback.
     */
    List<Object> fetchChargeRecords(String uid, String type, String start, String offset,
                                     ResponseCallback callback);

    /**
     * Takes the same string paging arguments as fetchChargeRecords, but its result comes only
     * through the callback.
     */
    void fetchPayRecords(String uid, String type, String start, String offset, ResponseCallback callback);

    /** The FAQ list. */
    void fetchQuestions(ResponseCallback callback);

    /** The about-us list. */
    void fetchAboutUs(ResponseCallback callback);

    void sendFeedback(String question, String url, int contactType, String contact, ResponseCallback callback);

    void clearCache(ResponseCallback callback);

    /**
     * page and pageSize are ints here, unlike the string start and offset of the record calls.
     */
    void queryGiftGames(int page, int pageSize, String search, DataCallback<List<ApkInfo>> callback);

    void queryGameGifts(String apkId, DataCallback<ApkGiftList> callback);

    void queryEvents(int page, int pageSize, String search, DataCallback<List<PromotionInfo>> callback);

    /**
     * Takes the game, gift and code ids; success delivers plain String data.
     */
    void reportGameBox(String apkId, String giftId, String codeId, DataCallback<String> callback);

    /**
     * Uses the app.data.UserInfo type, not the app.model2.UserInfo that LoginChecker stores.
     */
    void queryUserInfo(String uid, DataCallback<app.data.UserInfo> callback);
}
