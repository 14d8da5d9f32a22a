// Stand-in for BlurView's (com.github.Dimezis:BlurView) SizeScaler: the downscaled size of the captured bitmap.
package eightbitlab.com.blurview;

class SizeScaler {
    private final float scaleFactor;

    SizeScaler(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    boolean isZeroSized(int width, int height) {
        return (int) (width / scaleFactor) == 0 || (int) (height / scaleFactor) == 0;
    }

    Size scale(int width, int height) {
        return new Size((int) Math.ceil(width / scaleFactor), (int) Math.ceil(height / scaleFactor));
    }

    static class Size {
        final int width;
        final int height;

        Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
