/*
 * Draws a short-lived number or image that drifts across the screen for a fixed count of frames.
 * Callers call update once per frame to move and age it, and call draw to render it. Both calls do
 * nothing once elapsed reaches duration, and a duration of zero or less finishes it at once. The
 * static drawDigits renders an integer from a strip of equal-width digit cells and can also be
 * called on its own.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FloatingNumber {

    private Image image;
    private int digitWidth;
    private int value;
    private int elapsed;
    private int duration;
    private boolean numeric = true;
    private int motion;
    private int x;
    private int y;
    private int offsetX;
    private int offsetY;

    public FloatingNumber(Image image, int digitWidth, int value, int duration, int x, int y, int motion) {
        this.image = image;
        this.digitWidth = digitWidth;
        this.value = value;
        int temp = value;
        int digitCount = 0;
        while (temp > 0) {
            temp /= 10;
            digitCount++;
        }
        // Counts the decimal digits (none for zero or negatives) and moves the anchor right by
        // half of them, rounded down, because drawDigits treats x as the right edge of the last
        // digit. For 345 the anchor moves one digit width.
        this.x = x + digitWidth * (digitCount >> 1);
        this.y = y;
        this.offsetX = 0;
        this.offsetY = 0;
        this.motion = motion;
        this.elapsed = 0;
        this.duration = duration;
    }

    public FloatingNumber(Image image, int duration, int x, int y, int motion) {
        this.numeric = false;
        this.image = image;
        // Subtracts half the image width so that x marks the image's horizontal centre.
        this.x = x - (image.getWidth() >> 1);
        this.y = y;
        this.offsetX = 0;
        this.offsetY = 0;
        this.motion = motion;
        this.elapsed = 0;
        this.duration = duration;
    }

    public void draw(Graphics g) {
        if (!isFinished()) {
            if (numeric) {
                drawDigits(g, image, digitWidth, value, x + offsetX, y + offsetY);
            } else {
                g.drawImage(image, x + offsetX, y + offsetY, 0);
            }
        }
    }

    public void update() {
        if (!isFinished()) {
            // Motion 1 rises 4 pixels a frame. Motions 2 and 3 slide 4 pixels right or left,
            // rising for the first half of duration and falling for the rest, so with duration 10
            // the height returns to its start. Any other value stays put but still ages.
            switch (motion) {
                case 1:
                    offsetY -= 4;
                    break;
                case 2:
                    offsetX += 4;
                    if (elapsed < duration >> 1) {
                        offsetY -= 4;
                    } else {
                        offsetY += 4;
                    }
                    break;
                case 3:
                    offsetX -= 4;
                    if (elapsed < duration >> 1) {
                        offsetY -= 4;
                    } else {
                        offsetY += 4;
                    }
                    break;
            }
            elapsed++;
        }
    }

    public boolean isFinished() {
        return elapsed >= duration;
    }

    public static int drawDigits(Graphics g, Image image, int digitWidth, int value, int x, int y) {
        int offsetX = 0;
        // Zero is drawn from the first cell, anchored at its top-left, and returns a positive
        // width. Other values return minus the total width, for example -2 * digitWidth for 42. A
        // negative value draws nothing and returns 0.
        if (value == 0) {
            g.drawRegion(image, 0, 0, digitWidth, image.getHeight(), 0, x, y, 0);
            return digitWidth;
        }
        // Digits are drawn right to left, starting from the least significant one
        while (value > 0) {
            int digit = value % 10;
            g.drawRegion(image, digit * digitWidth, 0, digitWidth, image.getHeight(),
                    0, x + offsetX, y, Graphics.TOP | Graphics.RIGHT);
            value /= 10;
            offsetX -= digitWidth;
        }
        return offsetX;
    }
}
