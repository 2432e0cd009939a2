/*
 * Mutable holder for payment-session data. It is plain public fields that other code fills in and
 * reads. Most JSON and string fields start null, while a few strings start empty. The constructor
 * always creates an AppState and an empty children list, so those two begin non-null.
 * getNetworkType derives a string code from that state.
 */
package app.payment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PayInfo {
    /**
     * The default is a fixed string that callers may overwrite.
     */
    public String version = "1.8";
    public String sourceUrl = null;
    public boolean isLogging = false;
    public String fallbackUrl = null;
    public JSONArray regions = null;
    public JSONObject region = null;
    public String sessionToken = null;
    public JSONObject sessionInfo = null;
    /**
     * deviceInfo and userId have no initializer, so they start null, unlike language and nickname,
     * which start empty.
     */
    public String deviceInfo;
    public String userId;
    /**
     * Empty-string and null defaults are mixed, so a caller must test for the right one per field.
     */
    public String language = "";
    public HashMap<String, String> headers = null;
    public List<CardInfo> children = null;
    public String title = null;
    public String description = null;
    public JSONArray items = null;
    public String pageToken = null;
    public JSONObject filters = null;
    public JSONObject sortOptions = null;
    public JSONObject extras = null;
    public JSONArray history = null;
    public String nickname = "";
    public String avatarName = "";
    public JSONObject profile = null;
    public JSONArray badges = null;
    public String locale = "";
    public boolean isEnabled = false;
    public JSONObject configJson = null;
    public JSONArray itemList = null;
    public AppState state = null;
    public boolean isPaused = false;
    public boolean isLoaded = false;
    public boolean isReady = false;
    /**
     * This is a string, not an int, and defaults to "0".
     */
    public String lastCode = "0";
    public int retryCount = 0;
    public String label = "";
    public JSONArray entries = null;
    public boolean isCanceled = false;
    public String headline = null;
    public String subtitle = null;
    public JSONArray tags = null;
    public JSONObject header = null;
    public JSONObject footer = null;
    public JSONObject metadata = null;
    public List<CardInfo> childNodes = null;
    public JSONArray images = null;
    public JSONArray links = null;
    public String url = null;
    public String nameText = "";
    public String codeText = "";
    public int pageNumber = 0;
    public String prefix = "";
    public String suffix = "";
    public JSONObject payload = null;
    public JSONObject extraMeta = null;
    public String callbackId = null;
    public int pageSize = 0;
    public String keyword = "";
    public String category = null;
    public String summary = null;
    public String content = null;
    public JSONObject response = null;
    public boolean isVisible = false;
    public boolean isSelected = false;
    public boolean isExpanded = false;
    public boolean isChecked = false;
    public JSONObject options = null;
    public String errorMessage = null;
    public String hint = null;
    public String iconUrl = null;
    public String imageUrl = null;
    public String authToken = null;
    public String refreshToken = null;
    public boolean isRunning = false;
    public int counter = 0;
    /**
     * Both sizes default to BitFlags constants rather than literals.
     */
    public int minWidth = BitFlags.FLAG_NONE;
    public int minHeight = BitFlags.FLAG_ONE;
    public String buttonText = null;
    public String cancelText = null;
    public String confirmText = null;
    public JSONObject errorBody = null;
    public boolean isDirty = false;
    public String sortKey = null;
    public String filterKey = null;
    public String lastUpdated = null;
    public boolean isFirstRun = false;
    /**
     * secret and accessKey have no initializer and stay null until assigned.
     */
    public String secret;
    public String accessKey;
    public String redPacketUrl = null;
    public String payMsg = null;
    public String promotionMsg = null;
    public String instalmentMsg = null;
    public String temporaryPayFlag = null;
    public String temporaryPayInfo = null;
    public boolean luckDrawEnabled = false;
    public String orderToken = null;
    /**
     * This is static, so it is shared by every instance and defaults to false.
     */
    public static boolean debugEnabled;

    /**
     * Only state and children are built here. childNodes is a separate list and stays null.
     */
    public PayInfo() {
        this.state = new AppState();
        this.children = new ArrayList<>(1);
    }

    /**
     * Returns "2" only when state.code is 2 or 3. Any other code gives "1", for example code 3
     * gives "2" and code 0 gives "1". A null state, which is possible because the field is public,
     * also gives "1".
     */
    public final String getNetworkType() {
        if (this.state != null) {
            int state = this.state.code;
            if (state == 2 || state == 3) {
                return "2";
            }
            return "1";
        }
        return "1";
    }
}
