/*
 * Holds a view's base bounds (x, y, width and height in i, j, k, l) and turns interpolated
 * attribute values into either a centre point with velocity (b) or the view's rotation and layout
 * (c). Callers pass parallel arrays of attribute indices, values and rates, with indices 1 to 5 in
 * the order of the names in u. When p is set, x and y are read as a radius and an angle around the
 * point p yields for the given progress. c reuses s and t as scratch buffers across calls.
 */
package androidx.constraintlayout.motion.widget;

import android.view.View;

import androidx.constraintlayout.widget.a_2;

import java.util.Arrays;
import java.util.LinkedHashMap;

import p.b_2;

class k_2 implements Comparable<k_2> {
    b_2 e;
    /**
     * Attribute names in index order; the switch cases in b and c use the same positions, so 1 is
     * x and 5 is pathRotate.
     */
    static String[] u = {"position", "x", "y", "width", "height", "pathRotate"};
    float g;
    float h;
    int o;
    float i;
    float j;
    float k;
    float l;
    int f = 0;
    float m = Float.NaN;
    int n;
    g_2 p = null;
    LinkedHashMap<String, a_2> q;
    int r = 0;
    double[] s;
    double[] t;

    public k_2() {
        // s and t start with 18 attribute slots; c grows them when a larger index arrives.
        this.o = this.n = d_2.a;
        this.q = new LinkedHashMap<>();
        this.s = new double[18];
        this.t = new double[18];
    }

    @Override
    public int compareTo(k_2 other) {
        // Sorts ascending by h; Float.compare places NaN after every number.
        return Float.compare(this.h, other.h);
    }

    // Computes the centre position and its velocity; when p is set, x and y are a radius and an angle around it.
    void b(double progress, int[] attributeIndex, double[] valuesGot, float[] positionGot, double[] deltaGot, float[] velocityGot) {
        float x = this.i;
        float y = this.j;
        float width = this.k;
        float height = this.l;
        float mDX = 0.0F;
        float mDY = 0.0F;
        float mDW = 0.0F;
        float mDH = 0.0F;

        // Only indices 1 to 4 are used here, so 0 and 5 are skipped; attributes not supplied keep
        // the base values from i, j, k and l.
        for(int index = 0; index < attributeIndex.length; ++index) {
            float value = (float)valuesGot[index];
            float delta = (float)deltaGot[index];
            int attribute = attributeIndex[index];
            switch(attribute) {
                case 1:
                    x = value;
                    mDX = delta;
                    break;
                case 2:
                    y = value;
                    mDY = delta;
                    break;
                case 3:
                    width = value;
                    mDW = delta;
                    break;
                case 4:
                    height = value;
                    mDH = delta;
            }
        }

        // The centre moves at the edge's rate plus half the size's rate: with mDX 4 and mDW 2, the
        // centre x moves at 5.
        float velocityX = mDW / 2.0F + mDX;
        float velocityY = mDH / 2.0F + mDY;
        if(this.p != null) {
            float[] center = new float[2];
            float[] centerVelocity = new float[2];
            this.p.b(progress, center, centerVelocity);
            float centerX = center[0];
            float centerY = center[1];
            float centerDx = centerVelocity[0];
            float centerDy = centerVelocity[1];
            double radius = x;
            double angle = y;
            // Angle 0 puts the point straight above the centre; e.g. centre (50, 50), radius 100,
            // angle 0 and width 20 give x 40, and the centre reported below is (50, -50).
            x = (float)(centerX + Math.sin(angle) * radius - width / 2.0F);
            y = (float)(centerY - radius * Math.cos(angle) - height / 2.0F);
            // Here mDX is the radius rate and mDY the angle rate; the width and height rates drop
            // out of the velocity.
            velocityY = (float)(centerDy - mDX * Math.cos(angle) + Math.sin(angle) * mDY);
            velocityX = (float)(centerDx + Math.sin(angle) * mDX + Math.cos(angle) * mDY);
        }

        positionGot[0] = x + width / 2.0F + 0.0F;
        positionGot[1] = y + height / 2.0F + 0.0F;
        velocityGot[0] = velocityX;
        velocityGot[1] = velocityY;
    }

    // Applies the interpolated values to the view's rotation and bounds.
    void c(float progress, View view, int[] mValueFlags, double[] mValuesGot, double[] mVelocityGot, double[] mOffsetGot) {
        float pX = this.i;
        float pY = this.j;
        float pW = this.k;
        float pH = this.l;
        float PathRotate = Float.NaN;
        // Grows both buffers to the last flag + 1, so this relies on the flags being ascending;
        // e.g. flags {1, 2, 20} grow 18 slots to 21.
        if(mValueFlags.length != 0 && this.s.length <= mValueFlags[mValueFlags.length - 1]) {
            int mNewValues = mValueFlags[mValueFlags.length - 1] + 1;
            this.s = new double[mNewValues];
            this.t = new double[mNewValues];
        }

        // NaN marks slots with no value this call; only s is reset, not t.
        Arrays.fill(this.s, Double.NaN);

        for(int index = 0; index < mValueFlags.length; ++index) {
            this.s[mValueFlags[index]] = mValuesGot[index];
            this.t[mValueFlags[index]] = mVelocityGot[index];
        }

        float oldX = 0.0F;
        float oldY = 0.0F;
        float oldW = 0.0F;
        float oldH = 0.0F;

        for(int index = 0; index < this.s.length; ++index) {
            // A slot counts if it has a value or a nonzero offset, and mOffsetGot is read up to
            // s.length, so when given it must be that long. The result is offset plus value, or
            // the offset alone when the value is NaN.
            if(!Double.isNaN(this.s[index]) || mOffsetGot != null && mOffsetGot[index] != (double)0.0F) {
                double newPos = mOffsetGot != null ? mOffsetGot[index] : (double)0.0F;
                if(!Double.isNaN(this.s[index])) {
                    newPos = this.s[index] + newPos;
                }

                float newValue = (float)newPos;
                float newDelta = (float)this.t[index];
                switch(index) {
                    case 1:
                        // The old* locals hold rates taken from t, not earlier positions.
                        oldX = newDelta;
                        pX = newValue;
                        break;
                    case 2:
                        oldY = newDelta;
                        pY = newValue;
                        break;
                    case 3:
                        oldW = newDelta;
                        pW = newValue;
                        break;
                    case 4:
                        oldH = newDelta;
                        pH = newValue;
                        break;
                    case 5:
                        PathRotate = newValue;
                }
            }
        }

        if(this.p != null) {
            float[] center = new float[2];
            float[] centerVelocity = new float[2];
            this.p.b((double)progress, center, centerVelocity);
            float centerX = center[0];
            float centerY = center[1];
            float centerDx = centerVelocity[0];
            float centerDy = centerVelocity[1];
            double radius = pX;
            double angle = pY;
            pX = (float)(centerX + Math.sin(angle) * radius - pW / 2.0F);
            pY = (float)(centerY - Math.cos(angle) * radius - pH / 2.0F);
            // Unlike b, the angle rate is scaled by the radius; the result overwrites the caller's
            // first two velocity slots.
            float velocityX = (float)(centerDx + Math.sin(angle) * oldX + Math.cos(angle) * radius * oldY);
            float velocityY = (float)(centerDy - oldX * Math.cos(angle) + radius * Math.sin(angle) * oldY);
            if(mVelocityGot.length >= 2) {
                mVelocityGot[0] = (double)velocityX;
                mVelocityGot[1] = (double)velocityY;
            }

            if(!Float.isNaN(PathRotate)) {
                // Rotation is PathRotate plus the direction of travel in degrees; e.g. velocity
                // (0, 1) adds 90.
                view.setRotation((float)(PathRotate + Math.toDegrees(Math.atan2((double)velocityY, (double)velocityX))));
            }
        } else if(!Float.isNaN(PathRotate)) {
            // Without p, the direction is the centre's rate, as in b: edge rate plus half the size
            // rate.
            float rotation = (float)(0.0F + (PathRotate + Math.toDegrees(Math.atan2((double)(oldY + oldH / 2.0F), (double)(oldX + oldW / 2.0F)))));
            view.setRotation(rotation);
        }

        if(view instanceof c_2) {
            ((c_2)view).a(pX, pY, pW + pX, pY + pH);
        } else {
            // Adding 0.5 before the int cast rounds non-negative coordinates to the nearest
            // integer. Right and bottom come from the rounded origin plus the size, so pX 10.6 and
            // pW 20.3 give left 11, right 31 and width 20.
            float roundedX = pX + 0.5F;
            float roundedY = pY + 0.5F;
            int left = (int)roundedX;
            int top = (int)roundedY;
            int right = (int)(roundedX + pW);
            int bottom = (int)(roundedY + pH);
            int width = right - left;
            int height = bottom - top;
            // Measuring only when the rounded size changed skips remeasuring on frames that only
            // move the view; 1073741824 is MeasureSpec.EXACTLY.
            boolean remeasure = width != view.getMeasuredWidth() || height != view.getMeasuredHeight();

            if(remeasure) {
                view.measure(View.MeasureSpec.makeMeasureSpec(width, 1073741824), View.MeasureSpec.makeMeasureSpec(height, 1073741824));
            }

            view.layout(left, top, right, bottom);
        }

    }
}
