/*
 * Holds precomputed CAM16 viewing-condition values and builds one DEFAULT instance at class load.
 * DEFAULT comes from the D65 white point, a mid-gray background luminance and the XYZ-to-CAM16 RGB
 * matrix in ByteArrayUtils. The static block derives the values in order: the white in matrix
 * space, the discount factor, the per-channel factors, the luminance adaptation, the background
 * ratio, the exponent, the induction factor and, last, the achromatic response of the white.
 */
package app.ui.util;

import util.ByteArrayUtils;

public final class ViewingConditions {
    public static final ViewingConditions DEFAULT;
    public final float achromaticResponse;
    public final float backgroundRatio;
    public final float baseExponent;
    public final float discountFactor;
    public final float fLRoot;
    public final float luminanceAdaptation;
    public final float nbb;
    public final float ncb;
    public final float surround;
    public final float[] rgbFactors;

    static {
        float[] whitePoint = ByteArrayUtils.WHITE_POINT_D65;
        // The luminance the rest of the block adapts to, derived from mid-gray Y.
        float adaptingLuminance = (float) (ByteArrayUtils.yFromMidGray() * 63.66197723675813 / 100.0);
        float[][] matrix = ByteArrayUtils.XYZ_TO_CAM16RGB;
        // Maps the white point through the matrix, one matrix row per channel.
        float red = (matrix[0][0] * whitePoint[0]) + (matrix[0][1] * whitePoint[1]) + (matrix[0][2] * whitePoint[2]);
        float green = (matrix[1][0] * whitePoint[0]) + (matrix[1][1] * whitePoint[1]) + (matrix[1][2] * whitePoint[2]);
        float blue = (matrix[2][0] * whitePoint[0]) + (matrix[2][1] * whitePoint[1]) + (matrix[2][2] * whitePoint[2]);
        float adaptationFactor = 1.0f;
        // adaptationFactor is fixed at 1.0, so this always picks 0.69.
        float surroundFactor = adaptationFactor >= 0.9 ? 0.69f : 0.655f;
        // Computed as 1 - exp(...) * 0.2777778, times adaptationFactor, then clamped into [0, 1]
        // below.
        float discountFactor = (1.0f - ((float) Math.exp(((-adaptingLuminance) - 42.0f) / 92.0f)) * 0.2777778f) * adaptationFactor;
        double discount = (double) discountFactor;
        if (discount > 1.0d) {
            discountFactor = 1.0f;
        } else if (discount < 0.0d) {
            discountFactor = 0.0f;
        }
        // Each channel factor blends 100 / white channel with 1 by discountFactor: at 1 it equals
        // 100 / white, at 0 it equals 1.
        float[] rgbFactors = new float[]{((100.0f / red) * discountFactor) + 1.0f - discountFactor, ((100.0f / green) * discountFactor) + 1.0f - discountFactor, ((100.0f / blue) * discountFactor) + 1.0f - discountFactor};
        float reciprocal = 1.0f / ((5.0f * adaptingLuminance) + 1.0f);
        // k is 1 / (5 * adaptingLuminance + 1) and k4 its fourth power. fl mixes k4 * L with 0.1 *
        // (1 - k4)^2 * cbrt(5L).
        float k4 = reciprocal * reciprocal * reciprocal * reciprocal;
        float complement = 1.0f - k4;
        float fl = (0.1f * complement * complement * ((float) Math.cbrt(adaptingLuminance * 5.0))) + (k4 * adaptingLuminance);
        float backgroundRatio = ByteArrayUtils.yFromMidGray() / whitePoint[1];
        float exponent = ((float) Math.sqrt(backgroundRatio)) + 1.48f;
        // The same value fills both nbb and ncb of DEFAULT.
        float nbb = 0.725f / ((float) Math.pow(backgroundRatio, 0.2));
        float redPow = (float) Math.pow(rgbFactors[0] * fl * red / 100.0, 0.42);
        float greenPow = (float) Math.pow(rgbFactors[1] * fl * green / 100.0, 0.42);
        float bluePow = (float) Math.pow(rgbFactors[2] * fl * blue / 100.0, 0.42);
        // Weights the compressed red, green and blue responses 2 : 1 : 0.05 and scales the sum by
        // nbb.
        float achromaticResponse = ((((bluePow * 400.0f) / (bluePow + 27.13f)) * 0.05f) + ((((400.0f * redPow) / (redPow + 27.13f)) * 2.0f) + ((400.0f * greenPow) / (greenPow + 27.13f)))) * nbb;
        // Constructor order is backgroundRatio, achromaticResponse, nbb, ncb, surround,
        // discountFactor, rgbFactors, luminanceAdaptation, fLRoot, baseExponent. Here
        // surroundFactor fills surround, adaptationFactor fills discountFactor, and fl to the
        // power 0.25 fills fLRoot.
        DEFAULT = new ViewingConditions(backgroundRatio, achromaticResponse, nbb, nbb, surroundFactor, adaptationFactor, rgbFactors, fl, (float) Math.pow(fl, 0.25), exponent);
    }

    /**
     * Stores the rgbFactors array as given, so later writes to that array show through this
     * instance.
     */
    public ViewingConditions(float backgroundRatio, float achromaticResponse, float nbb, float ncb, float surround, float discountFactor, float[] rgbFactors, float luminanceAdaptation, float fLRoot, float baseExponent) {
        this.backgroundRatio = backgroundRatio;
        this.achromaticResponse = achromaticResponse;
        this.nbb = nbb;
        this.ncb = ncb;
        this.surround = surround;
        this.discountFactor = discountFactor;
        this.rgbFactors = rgbFactors;
        this.luminanceAdaptation = luminanceAdaptation;
        this.fLRoot = fLRoot;
        this.baseExponent = baseExponent;
    }
}
