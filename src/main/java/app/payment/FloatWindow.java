/*
 * Shows a draggable logo as a floating window, docks it to the nearer side when it is released,
 * and dims it after two idle seconds. A short tap opens WindowActivity, or the login screen when
 * the user is not logged in. The Builder collects settings, and build runs the constructor, which
 * validates them and then calls initWindowParams, initCountDownTimer and showLogo in that order.
 * Touch events flow through recordTouchDown, onDragMove and onTouchEnd; onTouchEnd starts
 * edgeAnimator, and each of its frames posts slideRunnable to run one moveToEdge step. hide saves
 * the side and y to preferences that initWindowParams reads on the next build.
 */
package app.payment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelvodex.paymentuserinfo.WindowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import floatmenu.FloatMenu;
import floatmenu.LogoView;

public class FloatWindow {
    /**
     * Static, so it is shared by every instance; it is set by the long-press timer task and
     * cleared only in the touch listener's default branch.
     */
    public static boolean isLongPress;
    public LinearLayout rightMenuLayout;
    public LinearLayout leftMenuLayout;
    /**
     * Created lazily by the first onTouchEnd and reused for every later release; moveToEdge
     * cancels it once the logo reaches a side.
     */
    public ValueAnimator edgeAnimator;
    public DisplayMetrics displayMetrics;
    /**
     * 25 dp in pixels; it is the y that updateLayout puts the logo at when it gets too close to
     * the top, and it is part of the default y.
     */
    public int topMargin;
    public float rawX;
    public float rawY;
    /**
     * Raw screen position at ACTION_DOWN, compared with rawX and rawY to tell a drag or a tap from
     * small jitter.
     */
    public float downRawX;
    public float downRawY;
    /**
     * Touch position inside the logo at ACTION_DOWN, subtracted from raw coordinates so the logo
     * does not jump under the finger when dragging starts.
     */
    public float touchOffsetX;
    public float touchOffsetY;
    public int screenWidth;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public LogoView logoView;
    public CountDownTimer countDownTimer;
    /**
     * Latest animated value of edgeAnimator, used by moveToEdge as the pixel step for one frame,
     * so the steps grow as the animation runs.
     */
    public int slideOffset;
    public Handler handler = new Handler(Looper.getMainLooper());
    public Interpolator interpolator = new LinearInterpolator();
    /**
     * True while the logo is being laid out or slid. updateLayout sets it on every call, and
     * touch-down, click mode and the end of the animation clear it. The countdown and the badge
     * animation skip dimming while it is set.
     */
    public boolean isMoving = false;
    /**
     * Posted to the main handler once for each animator frame, so every frame runs one moveToEdge
     * step on the main thread.
     */
    public Runnable slideRunnable = new Runnable() {
        @Override
        public void run() {
            isMoving = true;
            moveToEdge();
        }
    };
    /**
     * View-local touch-down point, used only to measure how far the finger has moved when deciding
     * whether to cancel the long press.
     */
    public float pressX = 0;
    public float pressY = 0;
    public Timer longPressTimer = null;

    /**
     * Returns true for every event, so the logo keeps receiving the MOVE and UP events of a
     * gesture.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    recordTouchDown(event);
                    pressX = event.getX();
                    pressY = event.getY();
                    // A new Timer is made on each touch-down. Its task runs on that Timer's own
                    // thread, so hideDeferred is posted to the main-thread handler before any
                    // window view is touched.
                    longPressTimer = new Timer();
                    // holding the logo for 4 seconds hides it
                    longPressTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            isLongPress = true;
                            if (isLongPress) {
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        hideDeferred();
                                    }
                                });
                                longPressTimer = null;
                            }
                        }
                    }, 4000);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // moving too far cancels the long press
                    double distance = Math.sqrt((event.getX() - pressX) * (event.getX() - pressX)
                            + (event.getY() - pressY) * (event.getY() - pressY));
                    // Example: a move of (12, 16) pixels is exactly 20 and keeps the timer, while
                    // (15, 16) is about 21.9 and cancels it. Dragging proceeds either way.
                    if (distance > 20) {
                        if (longPressTimer != null) {
                            longPressTimer.cancel();
                            longPressTimer = null;
                        }
                    }
                    onDragMove(event);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Releasing before 4 seconds cancels the pending hide.
                    if (longPressTimer != null) {
                        longPressTimer.cancel();
                        longPressTimer = null;
                    }
                    onTouchEnd();
                    break;
                // Other actions, such as extra pointers, clear the long-press flag and cancel any
                // pending hide.
                default:
                    isLongPress = false;
                    if (longPressTimer != null) {
                        longPressTimer.cancel();
                        longPressTimer = null;
                    }
                    break;
            }
            return true;
        }
    };
    /**
     * The constructor overwrites this initializer and the hintLocation default with builder values
     * on every build.
     */
    public int bgColor = -1776671;
    public int defaultHintLocation = 1;
    public int hintLocation = 1;
    public List<FloatItem> menuItems = new ArrayList<>();
    public boolean isExpanded = false;
    public boolean isShowBadge;
    public boolean isDarkBg;
    public Bitmap logo;
    public Context context;
    public FloatMenu.FloatListener menuListener;

    /**
     * Throws IllegalArgumentException when the builder has no logo or an empty item list.
     * menuItems must not be null, since isEmpty is called on it.
     */
    public FloatWindow(Builder builder) {
        this.bgColor = Builder.getBgColorValue(builder);
        this.isShowBadge = Builder.getShowBadge(builder);
        this.isDarkBg = Builder.getMenuDarkBackground(builder);
        this.logo = Builder.getLogo(builder);
        this.context = Builder.getContext(builder);
        this.menuListener = Builder.getMenuListener(builder);
        this.defaultHintLocation = Builder.getHintLocation(builder);
        this.menuItems = Builder.getMenuItems(builder);
        Builder.getIcon(builder);
        if (this.logo == null) {
            throw new IllegalArgumentException("No logo found,you can setLogo/showWithLogo to set a FloatLogo ");
        }
        if (this.menuItems.isEmpty()) {
            throw new IllegalArgumentException("At least one menu item!");
        }
        // The order matters: showLogo needs the windowManager and layoutParams set by
        // initWindowParams, and the callbacks it wires use countDownTimer.
        initWindowParams();
        initCountDownTimer();
        showLogo();
    }

    /**
     * Chooses the window manager and window type, then sets the starting position from saved
     * preferences.
     */
    public final void initWindowParams() {
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_TOAST);
        // an Activity context can use an application window
        if (context instanceof Activity) {
            // The Activity's own WindowManager is used here, so a plain application window type is
            // enough.
            windowManager = ((Activity) context).getWindowManager();
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        } else {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Example: a non-Activity context on API 25 (N_MR1) is above M but not above N_MR1, so
            // it gets TYPE_PHONE. API 26 and later get TYPE_APPLICATION_OVERLAY, and API 19 to 23
            // get TYPE_TOAST.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                }
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
        }
        displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        topMargin = dpToPx(25, context);
        layoutParams.format = PixelFormat.RGBA_8888;
        // TOP|LEFT gravity makes x and y plain pixel offsets from the top-left corner, and the
        // drag and dock arithmetic relies on this.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // FLAG_NOT_FOCUSABLE leaves key input to the windows underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // initial side of the button: 0 - left, 1 - right
        hintLocation = loadIntPref("hintLocation", defaultHintLocation);
        // Example: a height of 1920 and a topMargin of 75 give (1845 / 2) / 3 = 922 / 3 = 307 with
        // integer division.
        int currentY = (screenHeight - topMargin) / 2 / 3;
        int savedY = loadIntPref("locationY", currentY);
        if (hintLocation == 0) {
            layoutParams.x = 0;
        } else {
            layoutParams.x = screenWidth;
        }
        // A saved y of 0 is treated as unset and falls back to the computed default.
        if (savedY == 0 || savedY == currentY) {
            layoutParams.y = currentY;
        } else {
            layoutParams.y = savedY;
        }

        layoutParams.alpha = 1;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * A two-second countdown with 10 ms ticks. It is restarted after docking, after the badge
     * animation and after a menu dismiss, and when it finishes with the logo idle it puts the logo
     * into its side state.
     */
    public final void initCountDownTimer() {
        countDownTimer = new CountDownTimer(2 * 1000, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isExpanded) {
                    countDownTimer.cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isExpanded) {
                    countDownTimer.cancel();
                } else {
                    // dim the resting logo on its side
                    if (!isMoving) {
                        // Status 1 is set for the left side and 2 for the right; recordTouchDown
                        // resets any non-zero status back to 0 with the normal drawable.
                        if (hintLocation == 0) {
                            logoView.setStatus(1);
                        } else {
                            logoView.setStatus(2);
                        }
                        logoView.setDrawDarkBg(true);
                        logoView.setBitmap(BitmapFactory.decodeResource(context.getResources(), ResourceUtil.getDrawableId("pelvodex_float_logo_false")));
                    }
                }
            }
        };
    }

    /**
     * Removes the logo and adds it again with the current layoutParams, then restarts the
     * countdown, creating it first if needed. If the removal throws, for example because the view
     * is not attached, the catch also skips the countdown restart.
     */
    public void redisplay() {
        try {
            WindowManager manager = windowManager;
            if (manager != null && layoutParams != null) {
                LogoView view = this.logoView;
                if (view != null) {
                    manager.removeViewImmediate(view);
                    windowManager.addView(this.logoView, layoutParams);
                }
            }
            if (countDownTimer == null) {
                initCountDownTimer();
            }
            countDownTimer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancelling the countdown first stops the logo from dimming mid-touch. The logo is restored
     * to status 0 with its normal drawable before the start points of the gesture are recorded.
     */
    public final void recordTouchDown(MotionEvent event) {
        isMoving = false;
        countDownTimer.cancel();
        if (logoView.getStatus() != 0) {
            logoView.setStatus(0);
            logoView.setBitmap(BitmapFactory.decodeResource(context.getResources(), ResourceUtil.getDrawableId("pelvodex_float_logo")));
        }
        if (!logoView.drawDarkBg) {
            logoView.setDrawDarkBg(true);
        }
        if (logoView.getStatus() != 0) {
            logoView.setStatus(0);
            logoView.setBitmap(BitmapFactory.decodeResource(context.getResources(), ResourceUtil.getDrawableId("pelvodex_float_logo")));
        }
        touchOffsetX = event.getX();
        touchOffsetY = event.getY();
        downRawX = event.getRawX();
        downRawY = event.getRawY();
        rawX = event.getRawX();
        rawY = event.getRawY();
    }

    /**
     * Example with a 200 px wide logo: the logo follows only after the finger moves more than 50
     * px on either axis, because both axes are compared against the width.
     */
    public final void onDragMove(MotionEvent event) {
        rawX = event.getRawX();
        rawY = event.getRawY();

        // moved far enough to count as a drag
        if (Math.abs(rawX - downRawX) > (logoView.getWidth() / 4) || Math.abs(rawY - downRawY) > logoView.getWidth() / 4) {
            layoutParams.x = (int) (rawX - touchOffsetX);
            // Subtracting half the height centres the logo vertically on the finger.
            layoutParams.y = (int) (rawY - touchOffsetY) - logoView.getHeight() / 2;
            updateLayout();
            // The slide fraction is 0 at either edge and 1 at the centre. With screenWidth 1080
            // the half is 540, and x = 270 gives (540 - 270) / 540 = 0.5. screenWidth / 2 is
            // integer division, done before the conversion to double.
            double isTop = this.screenWidth / 2;
            double w = this.layoutParams.x;
            this.logoView.updateSlide(this.isMoving, (float) ((isTop - Math.abs(w - isTop)) / isTop), false);
        } else { // click mode
            isMoving = false;
            logoView.updateSlide(isMoving, 0, true);
        }
    }

    /**
     * Runs on UP and CANCEL: it chooses a side, starts the docking animation, then decides whether
     * the gesture was a tap.
     */
    public final void onTouchEnd() {
        // dock to the nearer half of the screen
        if (rawX < screenWidth / 2) {
            hintLocation = 0;
        } else {
            hintLocation = 1;
        }
        if (edgeAnimator == null) {
            // Animates an int up to 64 linearly over one second; each update stores the value and
            // posts one moveToEdge step.
            edgeAnimator = ValueAnimator.ofInt(64);
            edgeAnimator.setInterpolator(interpolator);
            edgeAnimator.setDuration(1000);
            edgeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    slideOffset = (Integer) animation.getAnimatedValue();
                    handler.post(FloatWindow.this.slideRunnable);
                }
            });
            edgeAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (Math.abs(FloatWindow.this.layoutParams.x) < 0) {
                        FloatWindow.this.layoutParams.x = 0;
                    } else if (Math.abs(FloatWindow.this.layoutParams.x) > FloatWindow.this.screenWidth) {
                        FloatWindow.this.layoutParams.x = FloatWindow.this.screenWidth;
                    }
                    FloatWindow.this.updateLayout();
                    FloatWindow.this.isMoving = false;
                    FloatWindow.this.logoView.updateSlide(FloatWindow.this.isMoving, 0, true);
                    countDownTimer.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (Math.abs(FloatWindow.this.layoutParams.x) < 0) {
                        FloatWindow.this.layoutParams.x = 0;
                    } else if (Math.abs(FloatWindow.this.layoutParams.x) > FloatWindow.this.screenWidth) {
                        FloatWindow.this.layoutParams.x = FloatWindow.this.screenWidth;
                    }
                    FloatWindow.this.updateLayout();
                    FloatWindow.this.isMoving = false;
                    FloatWindow.this.logoView.updateSlide(FloatWindow.this.isMoving, 0, true);
                    countDownTimer.start();
                }
            });
        }
        // A release while the animation is still running does not restart it; the running
        // animation keeps stepping toward the newly chosen side.
        if (!edgeAnimator.isRunning()) {
            edgeAnimator.start();
        }
        // a small movement counts as a click
        if (!(Math.abs(rawX - downRawX) > (logoView.getWidth() / 5)
                || Math.abs(rawY - downRawY) > (logoView.getHeight() / 5))) {
            // The login type must equal "loginin". Otherwise a short toast asks the user to log
            // in, the login activity opens, and WindowActivity is not started.
            boolean loggedIn = solnefen.UserManager.getInstance(this.context).getLoginType().equals("loginin");
            if (!loggedIn) {
                Toast.makeText(context, "请登录之后再使用悬浮窗！", Toast.LENGTH_SHORT).show();
                payment.PaymentCenter.getInstance(context).startLoginActivity(context);
                return;
            }
            Intent intent = new Intent();
            intent.setClass(context, WindowActivity.class);
            // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK for startActivity.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else {
            isMoving = false;
        }
    }

    /**
     * Builds a copy of the logo, leftMenuLayout and a FloatMenu over menuItems, and wires the
     * menu's callbacks through attachMenuListener. Of these, only leftMenuLayout is kept in a
     * field, for hide.
     */
    public final void createMenuWindow() {
        LogoView tmpLogo = new LogoView(context, logo);
        tmpLogo.setLayoutParams(new WindowManager.LayoutParams(
                dpToPx(50, context), dpToPx(50, context)));
        tmpLogo.setDrawNum(isShowBadge);
        tmpLogo.setDrawDarkBg(false);
        leftMenuLayout = new LinearLayout(context);
        leftMenuLayout.setOrientation(LinearLayout.HORIZONTAL);
        leftMenuLayout.setGravity(Gravity.CENTER);
        leftMenuLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                dpToPx(50, context)));
        FloatMenu.MenuBuilder builder = new FloatMenu.MenuBuilder(context)
                .setMenuItems(menuItems)
                .setCornerRadius(0)
                .setDarkBackground(isDarkBg)
                .setLineSpacing(3)
                .setTextMargin(0)
                .setShowBadge(isShowBadge);
        FloatMenu dMenu = builder.build();
        attachMenuListener(dMenu);
        tmpLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    /**
     * Keeps rightMenuLayout in a field so hide can remove it when the menu is shown on the right.
     */
    public final void createExpandedLayout() {
        LogoView tmpLogo = new LogoView(context, logo);
        tmpLogo.setLayoutParams(new WindowManager.LayoutParams(
                dpToPx(50, context), dpToPx(50, context)));
        tmpLogo.setDrawNum(isShowBadge);
        tmpLogo.setDrawDarkBg(false);
        tmpLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        rightMenuLayout = new LinearLayout(context);
        rightMenuLayout.setOrientation(LinearLayout.HORIZONTAL);
        rightMenuLayout.setGravity(Gravity.CENTER);
        rightMenuLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, dpToPx(50, context)));

    }

    /**
     * Reached from the long-press timer through the main handler, so hide runs on the main thread.
     */
    public void hideDeferred() {
        hide();
    }


    /**
     * Builds the menu layouts first, then the logo view, the badge and the touch listener, and
     * adds the logo to the window last. An addView failure is only printed, so construction still
     * completes without a visible logo.
     */
    public final void showLogo() {
        createMenuWindow();
        createExpandedLayout();
        this.logoView = new LogoView(context, logo);
        this.logoView.setLayoutParams(new WindowManager.LayoutParams(
                dpToPx(2250, context), dpToPx(11150, context)));

        logoView.setDrawNum(isShowBadge);
        logoView.setBgColor(bgColor);
        logoView.setDrawDarkBg(true);
        updateBadge();
        bindTouchListener();
        try {
            this.windowManager.addView(logoView, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void bindTouchListener() {
        logoView.setOnTouchListener(touchListener);
    }

    /**
     * Forwards item clicks to the builder's listener. On dismiss it also restores the dark
     * background and restarts the dimming countdown.
     */
    public final void attachMenuListener(FloatMenu menu) {
        menu.setOnMenuClickListener(new FloatMenu.FloatListener() {
            @Override
            public void onItemClick(int position, String title) {
                menuListener.onItemClick(position, title);
            }

            @Override
            public void dismiss() {
                logoView.setDrawDarkBg(true);
                menuListener.dismiss();
                countDownTimer.start();
            }

        });
    }

    /**
     * Sums the numeric dot counts of all items, skipping null or empty ones: counts "3", "" and
     * "2" give 5. A non-numeric count makes Integer.parseInt throw NumberFormatException.
     */
    public final void updateBadge() {
        int msgCount = 0;
        for (FloatItem item : menuItems) {
            msgCount = !TextUtils.isEmpty(item.getDotNum()) ? msgCount + Integer.parseInt(item.getDotNum()) : msgCount;
        }
        logoView.setDrawNum(isShowBadge);
        animateBadge(msgCount);
    }

    /**
     * When the badge animation ends, the countdown restarts unless the logo is moving.
     */
    public final void animateBadge(int count) {
        logoView.animateNum(count, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isMoving) {
                    countDownTimer.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
    }

    /**
     * Multiplies by the display density and truncates: 25 dp at density 2.75 is 68.75, returned as
     * 68.
     */
    public static int dpToPx(float dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Every call marks the logo as moving, and callers that finish a movement clear isMoving
     * afterwards. Nothing is laid out while expanded, and failures such as a detached view are
     * printed and ignored.
     */
    public final void updateLayout() {
        isMoving = true;
        try {
            if (!isExpanded) {
                // keep the logo below the top edge
                if (layoutParams.y - logoView.getHeight() / 2 <= 0) {
                    layoutParams.y = topMargin;
                    isMoving = true;
                }
                windowManager.updateViewLayout(logoView, layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads from the private "floatLogo" preferences file, returning the default on any exception;
     * the keys match the ones hide writes.
     */
    public final int loadIntPref(String pref, int defaultValued) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("floatLogo",
                    Context.MODE_PRIVATE);
            return preferences.getInt(pref, defaultValued);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValued;
    }

    /**
     * apply writes asynchronously, so this returns before the value reaches storage.
     */
    public void saveIntPref(String pref, int value) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("floatLogo",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(pref, value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // one animation step of sliding the logo to its side
    public final void moveToEdge() {
        // Example: x = 500, docking right, with slideOffset 30 gives 530. Once x reaches 0 or
        // screenWidth or goes past either, stepping stops, an x beyond screenWidth is capped to
        // it, and the animation is cancelled.
        if (layoutParams.x > 0 && layoutParams.x < screenWidth) {
            layoutParams.x = hintLocation == 0 ? layoutParams.x - slideOffset : layoutParams.x + slideOffset;
            updateLayout();
            double isTop = this.screenWidth / 2;
            double w = this.layoutParams.x;
            this.logoView.updateSlide(this.isMoving, (float) ((isTop - Math.abs(w - isTop)) / isTop), true);
        } else {
            if (Math.abs(layoutParams.x) < 0) {
                layoutParams.x = 0;
            } else if (Math.abs(layoutParams.x) > screenWidth) {
                layoutParams.x = screenWidth;
            }
            if (edgeAnimator.isRunning()) {
                edgeAnimator.cancel();
            }
            updateLayout();
            isMoving = false;
        }
    }


    public void hide() {
        // Saving the side and y lets the next FloatWindow that is built start where this one was
        // hidden.
        saveIntPref("hintLocation", hintLocation);
        saveIntPref("locationY", layoutParams.y);
        logoView.clearAnimation();
        try {
            // Cancelling first keeps the countdown from updating the logo after it leaves the
            // window.
            countDownTimer.cancel();
            if (isExpanded) { // the menu layout is shown instead of the logo
                windowManager.removeViewImmediate(hintLocation == 0 ? leftMenuLayout : rightMenuLayout);
            } else {
                windowManager.removeViewImmediate(logoView);
            }
            isExpanded = false;
            isMoving = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Collects settings for the FloatWindow constructor, which reads them through the static
     * getters below.
     */
    public static final class Builder {
        /**
         * If left unset, 0 replaces FloatWindow's own default colour.
         */
        public int bgColor;
        public boolean showBadge;// badge
        public boolean menuDarkBackground;// dark background
        public Bitmap logo;
        /**
         * If left unset it stays 0, so the logo starts on the left unless a saved side preference
         * exists.
         */
        public int hintLocation;// default menu side
        public Context context;
        public FloatMenu.FloatListener menuListener;//menu listener
        public Drawable icon;// Icon
        public List<FloatItem> menuItems = new ArrayList<FloatItem>();// menu list

        public Builder setBgColor(int bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setLogo(Bitmap logo) {
            this.logo = logo;
            return this;
        }


        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }
        /**
         * menu item list
         */
        public Builder setMenuItems(List<FloatItem> menuItems) {
            this.menuItems = menuItems;
            return this;
        }
        /**
         * dark or light menu background
         */
        public Builder setMenuDarkBackground(boolean flag) {
            this.menuDarkBackground = flag;
            return this;
        }
        /**
         * sets the menu listener and creates the float window
         */
        public FloatWindow build(FloatMenu.FloatListener menuListener) {
            // The constructor validates the builder, so build can throw IllegalArgumentException.
            this.menuListener = menuListener;
            return new FloatWindow(this);
        }

        /**
         * default side of the menu
         *  0 - left
         *  1 - right
         */
        public Builder setHintLocation(int hintLocation) {
            this.hintLocation = hintLocation;
            return this;
        }
        /**
         * whether the message badge is drawn
         */
        public Builder setShowBadge(boolean flag) {
            this.showBadge = flag;
            return this;
        }


        /**
         * Static accessors that the FloatWindow constructor reads settings through.
         */
        public static int getBgColorValue(Builder builder){
            return builder.bgColor;
        }
        public static Bitmap getLogo(Builder builder){
            return builder.logo;
        }

        public static Context getContext(Builder builder){
            return builder.context;
        }
        public static boolean getShowBadge(Builder builder){
            return builder.showBadge;
        }

        public static boolean getMenuDarkBackground(Builder builder){
            return builder.menuDarkBackground;
        }
        public static Drawable getIcon(Builder builder){
            return builder.icon;
        }
        public static int getHintLocation(Builder builder){
            return builder.hintLocation;
        }
        public static List<FloatItem> getMenuItems(Builder builder){
            return builder.menuItems;
        }
        public static FloatMenu.FloatListener getMenuListener(Builder builder){
            return builder.menuListener;
        }
    }
}
