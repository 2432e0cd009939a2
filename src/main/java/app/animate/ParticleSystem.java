/*
 * Animates a screen-space particle overlay in one of two modes, with per-particle state held as
 * parallel short arrays indexed by particle. Mode 0 draws slanted falling lines that wrap at the
 * screen edges and, at a random depth, spawn growing ellipses pinned to the world camera. Mode 1
 * draws filled circles that fall at their own speed and drift sideways, picking a new sideways
 * speed now and then. Callers construct it, then call update and draw each frame, and each setter
 * reseeds only the state that depends on it.
 */
package app.animate;

import com.tordetix.sanguo.GameMainCanvas;
import com.tordetix.sanguo.GameWorld;

import app.ui.Canvas2;
import game.util.GameUtil;
import java.util.Random;
import game.util.Graphics;

import java.util.Vector;

public class ParticleSystem {
    /**
     * Shared by every instance and seeded once, when the class is initialised.
     */
    private static final Random random = new Random(GameUtil.now());
    /**
     * 0 or 1. Any other value leaves the arrays zeroed, so draw paints nothing and update only
     * checks stopTime.
     */
    private int mode;
    private int baseSpeed;
    private int speedVariance;
    /**
     * Mode 0 moves by this much horizontally each update, and its sign picks the wrap edge. In
     * mode 1 it is the middle of the three sideways speeds that setDirection offers.
     */
    private int driftX;
    private int color;
    /**
     * Mode 0 line length (tail y = head y + spread). In mode 1 it is the larger circle size and,
     * multiplied by baseSpeed, the number of updates between direction changes.
     */
    private int spread;
    private int count;
    /**
     * Once this many splashes are live, lines whose countdown runs out keep falling and splash on
     * a later update if room frees up before they wrap.
     */
    private int capacity;
    private int imageId;
    /**
     * -1 disables the limit.
     */
    private int stopTime;
    // Seven rows per particle: x, y, two shape values, speed, timer and a mode-specific state value.
    private short[][] data;
    // Mode 0 splashes: {x, y, cameraX, cameraY, lifetime, age}.
    private Vector particles;

    /**
     * The arrays are sized to count before initRange fills them. Unlike the setters, the
     * constructor does not clamp negative arguments.
     */
    public ParticleSystem(int mode, int spread, int count, int baseSpeed, int speedVariance, int driftX, int color, int imageId, int capacity, int stopTime) {
        this.particles = new Vector();
        this.mode = mode;
        this.baseSpeed = baseSpeed;
        this.speedVariance = speedVariance;
        this.driftX = driftX;
        this.color = color;
        this.spread = spread;
        this.count = count;
        this.capacity = capacity;
        this.imageId = imageId;
        this.stopTime = stopTime;
        this.data = new short[7][count];
        initRange(0, count);
    }

    /**
     * Picks a random on-screen head. In mode 0 the tail sits driftX right and spread below, so
     * head (100, 50) with driftX 3 and spread 12 gives tail (103, 62), and the line starts
     * visible.
     */
    private void initParticle(int index) {
        switch (mode) {
            case 0:
                data[0][index] = (short) random.nextInt(GameMainCanvas.width);
                data[1][index] = (short) random.nextInt(GameMainCanvas.height);
                data[2][index] = (short) (data[0][index] + driftX);
                data[3][index] = (short) (data[1][index] + spread);
                data[6][index] = 1;
                break;
            case 1:
                data[0][index] = (short) random.nextInt(GameMainCanvas.width);
                data[1][index] = (short) random.nextInt(GameMainCanvas.height);
                break;
        }
    }

    /**
     * Only indexes from..to-1 get new positions, but randomizeSpeeds then reseeds every particle
     * up to count, so count and the array sizes must already cover to.
     */
    private void initRange(int from, int to) {
        for (int i = from; i < to; i++) {
            initParticle(i);
        }
        randomizeSpeeds();
    }

    /**
     * Update subtracts the same distance it moves a line from its countdown, so a mode 0 line
     * splashes after falling a random distance that ends above the bottom: height 320 and tail y
     * 300 give a countdown of 0 to 19. Both modes drop all live splashes.
     */
    private void refreshLifetimes() {
        switch (mode) {
            case 0:
                for (int index = 0; index < count; index++) {
                    if (GameMainCanvas.height - data[3][index] > 0) {
                        data[5][index] = (short) random.nextInt(GameMainCanvas.height - data[3][index]);
                    } else {
                        // Random.nextInt throws on a bound of zero or less, so a tail already at
                        // or below the bottom gets the largest short instead, which postpones its
                        // splash.
                        data[5][index] = Short.MAX_VALUE;
                    }
                }
                particles.removeAllElements();
                break;
            case 1:
                particles.removeAllElements();
                break;
        }
    }

    /**
     * Gives a mode 1 particle size spread or spread/2 at even odds (spread 6 gives 6 or 3) and a
     * new sideways speed, keeping its position.
     */
    private void respawn(int index) {
        if (random.nextInt(2) == 0) {
            data[2][index] = (short) spread;
        } else {
            data[2][index] = (short) (spread / 2);
        }
        setDirection(index);
    }

    /**
     * Restarts the direction timer and picks one of three sideways speeds, recording the choice in
     * data[3]. driftX 2 gives 2, 3 or 1; driftX -2 gives -2, -3 or -1; driftX 0 gives 0, 1 or -1.
     */
    private void setDirection(int index) {
        data[3][index] = (short) random.nextInt(3);
        data[5][index] = 0;
        switch (data[3][index]) {
            case 0:
                data[6][index] = (short) driftX;
                break;
            case 1:
                data[6][index] = (short) (driftX >= 0 ? driftX + 1 : driftX - 1);
                break;
            case 2:
                data[6][index] = (short) (driftX >= 0 ? driftX - 1 : driftX + 1);
                break;
        }
    }

    /**
     * Speed is baseSpeed plus a random 0..speedVariance*baseSpeed/100, using integer division:
     * base 4 with variance 50 gives 4 to 6, and variance 10 gives 40/100 = 0, so exactly 4. Mode 1
     * respawns each particle here as well.
     */
    private void randomizeSpeeds() {
        switch (mode) {
            case 0:
                for (int index = 0; index < count; index++) {
                    data[4][index] = (short) (baseSpeed + random.nextInt((speedVariance * baseSpeed / 100) + 1));
                }
                break;
            case 1:
                for (int index = 0; index < count; index++) {
                    data[4][index] = (short) (baseSpeed + random.nextInt((speedVariance * baseSpeed / 100) + 1));
                    respawn(index);
                }
                break;
        }
        refreshLifetimes();
    }

    /**
     * Codes 6 and 7 both set the image id, and codes outside 0 to 8 are ignored. Capacity and mode
     * cannot be changed this way.
     */
    public void setAttribute(int descCode, int value) {
        switch (descCode) {
            case 0:
                setSpread(value);
                break;
            case 1:
                setCount(value);
                break;
            case 2:
                setBaseSpeed(value);
                break;
            case 3:
                setSpeedVariance(value);
                break;
            case 4:
                setDriftX(value);
                break;
            case 5:
                setColor(value);
                break;
            case 6:
                setImageId(value);
                break;
            case 7:
                setImageId(value);
                break;
            case 8:
                setStopTime(value);
                break;
        }
    }

    /**
     * The stop-time check runs first, so an expired system neither moves nor spawns splashes.
     */
    public void update() {
        if (stopTime != -1 && Graphics.currentTicks() > stopTime) {
            GameMainCanvas.overlay = null;
            return;
        }
        switch (mode) {
            case 0:
                for (int index = 0; index < count; index++) {
                    // Head and tail move by the same amounts, so the line keeps its length and
                    // slant, and the countdown drops by the distance fallen.
                    short[] sArr = data[0];
                    sArr[index] = (short) (sArr[index] + driftX);
                    short[] sArr2 = data[1];
                    sArr2[index] = (short) (sArr2[index] + data[4][index]);
                    short[] sArr3 = data[2];
                    sArr3[index] = (short) (sArr3[index] + driftX);
                    short[] sArr4 = data[3];
                    sArr4[index] = (short) (sArr4[index] + data[4][index]);
                    short[] sArr5 = data[5];
                    sArr5[index] = (short) (sArr5[index] - data[4][index]);
                    boolean flag = false;
                    // The splash stores the camera position at this moment so that draw can keep
                    // it fixed in the world. The line stays hidden until its next wrap, and flag
                    // makes it get a new countdown below.
                    if (data[5][index] <= 0 && particles.size() < capacity) {
                        flag = true;
                        data[6][index] = 0;
                        particles.addElement(new short[]{data[2][index], data[3][index], (short) GameWorld.cameraX, (short) GameWorld.cameraY, (short) imageId, 0});
                    }
                    // Wrapping keeps the overshoot: height 320 and y 325 give 5. Only one axis
                    // wraps per update, and a wrap makes the line visible again.
                    if (data[1][index] > GameMainCanvas.height) {
                        short[] sArr6 = data[1];
                        sArr6[index] = (short) (sArr6[index] - GameMainCanvas.height);
                        flag = true;
                        data[6][index] = 1;
                    } else if ((driftX >= 0 && data[0][index] > GameMainCanvas.width) || (driftX < 0 && data[0][index] < 0)) {
                        short[] sArr7 = data[0];
                        sArr7[index] = (short) (sArr7[index] + (driftX >= 0 ? -GameMainCanvas.width : GameMainCanvas.width));
                        flag = true;
                        data[6][index] = 1;
                    }
                    if (flag) {
                        // The tail is rebuilt from the head, because only the head was wrapped
                        // above.
                        data[2][index] = (short) (data[0][index] + driftX);
                        data[3][index] = (short) (data[1][index] + spread);
                        if (GameMainCanvas.height - data[3][index] > 0) {
                            data[5][index] = (short) random.nextInt(GameMainCanvas.height - data[3][index]);
                        } else {
                            data[5][index] = Short.MAX_VALUE;
                        }
                    }
                }
                return;
            case 1:
                for (int index = 0; index < count; index++) {
                    short[] sArr9 = data[5];
                    // With spread 6 and baseSpeed 2, a new sideways speed is chosen on the 13th
                    // update after the last choice.
                    sArr9[index] = (short) (sArr9[index] + 1);
                    if (data[5][index] > spread * baseSpeed) {
                        setDirection(index);
                    }
                    short[] sArr10 = data[0];
                    // Sideways motion uses the particle's own speed from setDirection, and its
                    // sign picks the wrap edge.
                    sArr10[index] = (short) (sArr10[index] + data[6][index]);
                    short[] sArr11 = data[1];
                    sArr11[index] = (short) (sArr11[index] + data[4][index]);
                    boolean hitEdge = false;
                    if (data[1][index] > GameMainCanvas.height) {
                        short[] sArr12 = data[1];
                        sArr12[index] = (short) (sArr12[index] - GameMainCanvas.height);
                        hitEdge = true;
                    } else if ((data[6][index] >= 0 && data[0][index] > GameMainCanvas.width) || (data[6][index] < 0 && data[0][index] < 0)) {
                        short[] sArr13 = data[0];
                        sArr13[index] = (short) (sArr13[index] + (data[6][index] >= 0 ? -GameMainCanvas.width : GameMainCanvas.width));
                        hitEdge = true;
                    }
                    if (hitEdge) {
                        respawn(index);
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * Mode 0 also ages splashes here, so their lifetimes count draw calls, not updates.
     */
    public void draw(Canvas2 graphics) {
        int remaining;
        switch (mode) {
            case 0:
                graphics.setColor(color);
                for (int index = 0; index < count; index++) {
                    if (data[6][index] == 1) {
                        graphics.drawLine(data[0][index], data[1][index], data[2][index], data[3][index]);
                    }
                }
                // Lifetime comes from imageId at spawn time. A lifetime of 5 keeps a splash for
                // four draw calls, and it is painted from its second one.
                remaining = particles.size();
                Vector survivors = new Vector();
                for (int index = 0; index < remaining; index++) {
                    short[] particle = (short[]) particles.elementAt(index);
                    particle[5] = (short) (particle[5] + 1);
                    if (particle[5] < particle[4]) {
                        survivors.addElement(particle);
                        if (particle[5] >= 2) {
                            // Subtracting the current camera from the spawn-time camera keeps the
                            // splash fixed in the world: spawned at x 100 with camera 50, it is
                            // drawn at 90 once the camera reaches 60. Age and age/2 are passed as
                            // the size arguments.
                            graphics.drawArc(particle[0] + particle[2] - GameWorld.cameraX, particle[1] + particle[3] - GameWorld.cameraY, particle[5], particle[5] / 2, 0, 360);
                        }
                    }
                }
                particles = survivors;
                return;
            case 1:
                graphics.setColor(color);
                for (int index = 0; index < count; index++) {
                    graphics.fillOval(data[0][index], data[1][index], data[2][index], data[2][index]);
                }
                return;
            default:
                return;
        }
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Growing sets count before initRange because randomizeSpeeds loops to count. It then redraws
     * every speed, respawns all mode 1 particles and resets splashes. Shrinking, or an unchanged
     * count, only truncates to the first count particles.
     */
    public void setCount(int count) {
        int oldCount;
        if (count < 0) {
            count = 0;
        }
        if (count > this.count) {
            for (int index = 0; index < data.length; index++) {
                short[] grown = new short[count];
                System.arraycopy(data[index], 0, grown, 0, data[index].length);
                data[index] = grown;
            }
            oldCount = this.count;
            this.count = count;
            initRange(oldCount, count);
            return;
        }
        for (int index = 0; index < data.length; index++) {
            short[] shrunk = new short[count];
            System.arraycopy(data[index], 0, shrunk, 0, count);
            data[index] = shrunk;
        }
        this.count = count;
    }

    /**
     * Dropping live splashes here stops any of them from carrying a lifetime taken from the old
     * id.
     */
    public void setImageId(int value) {
        imageId = value < 0 ? 0 : value;
        refreshLifetimes();
    }

    public void setStopTime(int value) {
        stopTime = value;
    }

    /**
     * Nothing is reseeded: mode 0 lines take the new length when their tail is rebuilt, mode 1
     * sizes change on respawn, and the direction timer limit changes at once.
     */
    public void setSpread(int value) {
        spread = value < 0 ? 0 : value;
    }

    /**
     * Speeds, and everything randomizeSpeeds resets with them, are redrawn immediately.
     */
    public void setBaseSpeed(int value) {
        baseSpeed = value < 0 ? 0 : value;
        randomizeSpeeds();
    }

    public void setSpeedVariance(int value) {
        speedVariance = value < 0 ? 0 : value;
        randomizeSpeeds();
    }

    /**
     * Not clamped. Mode 1 particles only take the new drift when setDirection next runs.
     */
    public void setDriftX(int value) {
        driftX = value;
    }
}
